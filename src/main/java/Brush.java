import javax.microedition.lcdui.Graphics;

/**
 * A brush paints one dab whose top-left corner is the given point, in the current colour.
 */
public abstract class Brush
{
    public abstract int getBrushWidth();

    public abstract int getBrushHeight();

    public abstract void paintBrush(Graphics g, int x, int y);
}
