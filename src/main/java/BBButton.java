import javax.microedition.lcdui.Graphics;

/**
 * Base of the on-screen buttons: a rectangle with a pressed state. The hit tests change nothing;
 * callers flip the state with press().
 */
public abstract class BBButton
{
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected boolean pressed;

    public BBButton(int x, int y, int width, int height, boolean pressed)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.pressed = pressed;
    }

    public void press()
    {
        pressed = !pressed;
    }

    public boolean pressedState()
    {
        return pressed;
    }

    public void setState(boolean state)
    {
        pressed = state;
    }

    public boolean isPressed(int px, int py)
    {
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    public boolean isReleased(int px, int py)
    {
        return isPressed(px, py);
    }

    public void translateY(int dy)
    {
        y += dy;
    }

    public int getHeight()
    {
        return height;
    }

    public abstract void paintButton(Graphics g);
}
