/**
 * One palette colour, each component 0-255.
 */
public class ColorBox
{
    /**
     * Components are stored as given with no range check; paint passes them straight to
     * Graphics.setColor.
     */
    private int red;
    private int green;
    private int blue;

    public ColorBox(int red, int green, int blue)
    {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int getRed()
    {
        return red;
    }

    public int getGreen()
    {
        return green;
    }

    public int getBlue()
    {
        return blue;
    }

    /**
     * The setters let a palette box be recoloured in place through the objects handed out by the
     * palette.
     */
    public void setRed(int red)
    {
        this.red = red;
    }

    public void setGreen(int green)
    {
        this.green = green;
    }

    public void setBlue(int blue)
    {
        this.blue = blue;
    }
}
