import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Slides an image in from x towards 0 by step pixels a call, drawing it at each position.
 */
public class Transition
{
    private Graphics g;
    private Image image;
    private int x;
    private int y;
    private int step;

    public Transition(Graphics g, Image image, int x, int y, int step)
    {
        this.g = g;
        this.image = image;
        this.x = x;
        this.y = y;
        this.step = step;
    }

    public void step()
    {
        x += step;
        if(x < 0)
            x = 0;
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public boolean isTransitioning()
    {
        return x > 0;
    }
}
