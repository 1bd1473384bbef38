import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Button drawn with the first image while not pressed and the second while pressed. A null
 * second image keeps the first.
 */
public class BBImageButton extends BBButton
{
    private Image first;
    private Image second;
    private int padTop;
    private int padRight;
    private int padBottom;
    private int padLeft;

    public BBImageButton(Image first, Image second, int x, int y)
    {
        super(x, y, first.getWidth(), first.getHeight(), false);
        this.first = first;
        this.second = second;
    }

    /**
     * Widens the hit area by the given pixels on each side; the image stays where it is.
     */
    public void setPadding(int top, int right, int bottom, int left)
    {
        padTop = top;
        padRight = right;
        padBottom = bottom;
        padLeft = left;
    }

    public boolean isPressed(int px, int py)
    {
        return px >= x - padLeft && px < x + width + padRight
            && py >= y - padTop && py < y + height + padBottom;
    }

    public void paintButton(Graphics g)
    {
        if(pressed && second != null)
            g.drawImage(second, x, y, Graphics.TOP | Graphics.LEFT);
        else
            g.drawImage(first, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
