import javax.microedition.lcdui.Graphics;

/**
 * Button that shows its brush's dab in the middle of a white box, framed in red when pressed.
 */
public class BrushBBButton extends BBButton
{
    private Brush brush;

    public BrushBBButton(int x, int y, int w, int h, boolean pressed, Brush brush)
    {
        super(x, y, w, h, pressed);
        this.brush = brush;
    }

    public Brush getBrush()
    {
        return brush;
    }

    public void setBrush(Brush brush)
    {
        this.brush = brush;
    }

    public void paintButton(Graphics g)
    {
        g.setColor(255, 255, 255);
        g.fillRect(x, y, width, height);
        if(pressed)
            g.setColor(255, 0, 0);
        else
            g.setColor(160, 160, 160);
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(0, 0, 0);
        brush.paintBrush(g, x + (width - brush.getBrushWidth()) / 2, y + (height - brush.getBrushHeight()) / 2);
    }
}
