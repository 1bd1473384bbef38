import javax.microedition.lcdui.Graphics;

/**
 * Brush whose dab is a filled ellipse of the brush's size.
 */
public class ElipticalBrush extends Brush
{
    private int width;
    private int height;

    public ElipticalBrush(int w, int h)
    {
        width = w;
        height = h;
    }

    public int getBrushWidth()
    {
        return width;
    }

    public int getBrushHeight()
    {
        return height;
    }

    public void paintBrush(Graphics g, int x, int y)
    {
        g.fillArc(x, y, width, height, 0, 360);
    }
}
