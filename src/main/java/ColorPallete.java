/*
 * Keeps an eight-colour palette drawn as a row of 30-pixel squares from the given left and top,
 * with an image arrow button placed right-aligned just under the row. The host canvas hands tap
 * points to isReleased, which picks a box, and to isArrowButtonReleased, which flips the arrow's
 * image; translateY moves the row and the arrow together. getSelectedColorBox and getColorBoxes
 * hand out the stored ColorBox objects themselves, so a caller that recolours one changes what
 * paint draws.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Palette across the top of the canvas: a row of 30-pixel colour boxes above a right-aligned
 * arrow button, the mirror of ToolBox at the bottom.
 */
public class ColorPallete
{
    private int left;
    private int top;

    private ColorBox[] colorBoxes;
    private int selectedBox;

        // arrow button below the boxes
    private BBImageButton arrowButton;

    public ColorPallete(MIDPCanvas canvas, int x, int y)
    {
        left = x;
        top = y;

            //default colours, black first and selected
        colorBoxes = new ColorBox[8];
        colorBoxes[0] = new ColorBox(0, 0, 0);
        colorBoxes[1] = new ColorBox(255, 0, 0);
        colorBoxes[2] = new ColorBox(0, 160, 0);
        colorBoxes[3] = new ColorBox(0, 0, 255);
        colorBoxes[4] = new ColorBox(255, 255, 0);
        colorBoxes[5] = new ColorBox(255, 128, 0);
        colorBoxes[6] = new ColorBox(128, 0, 128);
        colorBoxes[7] = new ColorBox(255, 255, 255);
        // Box 0, black, starts selected.
        selectedBox = 0;

        try
        {
            Image img1 = Image.createImage("/images/navigation/arrow_top_up_button.png");
            Image img2 = Image.createImage("/images/navigation/arrow_top_down_button.png");
            // The arrow's right edge is flush with the canvas edge and its top sits just below the
            // boxes, for example top 0 gives arrow y 30; the 10 px of right padding widens only
            // the hit area.
            arrowButton = new BBImageButton(img1, img2, canvas.getWidth() - img1.getWidth(), y + getBoxesHeight());
            arrowButton.setPadding(0, 10, 0, 0);
        }
        catch (Exception e)
        {

        }
    }

    public int getY()
    {
        return top;
    }

    public int getBoxesHeight()
    {
        return 30;
    }

    /**
     * Total height is the 30-pixel row plus the arrow image height.
     */
    public int getHeight()
    {
        return getBoxesHeight() + arrowButton.getHeight();
    }

    public void translateY(int y)
    {
        // top drives where the boxes paint and hit-test, so moving it without the arrow would
        // split the palette.
        top += y;
        arrowButton.translateY(y);
    }

    public void paint(Graphics g)
    {
        for(int i = 0; i < colorBoxes.length; i++)
        {
            g.setColor(colorBoxes[i].getRed(), colorBoxes[i].getGreen(), colorBoxes[i].getBlue());
            g.fillRect(left + i * 30, top, 30, 30);
            g.setColor(128, 128, 128);
            g.drawRect(left + i * 30, top, 29, 29);
        }
            //mark the selected box with a double frame
        g.setColor(255, 255, 255);
        // Two rings inside the grey 29-pixel outline mark the selection: white inset 1 px at 27
        // px, then black inset 2 px at 25 px.
        g.drawRect(left + selectedBox * 30 + 1, top + 1, 27, 27);
        g.setColor(0, 0, 0);
        g.drawRect(left + selectedBox * 30 + 2, top + 2, 25, 25);

        arrowButton.paintButton(g);
    }

    public ColorBox[] getColorBoxes()
    {
        return colorBoxes;
    }

    public ColorBox getSelectedColorBox()
    {
        return colorBoxes[selectedBox];
    }

    /**
     * Selects the box under the point. Returns true if a box was hit.
     */
    public boolean isReleased(int x, int y)
    {
        // Only points inside the row of boxes count; the arrow row below is excluded.
        if(y < top || y >= top + getBoxesHeight() || x < left || x >= left + colorBoxes.length * 30)
            return false;
        // Integer division maps x to a box: with left 0, x 95 gives 95 / 30 = 3; the bounds check
        // keeps the index within 0..7.
        selectedBox = (x - left) / 30;
        return true;
    }

    public boolean isPressed(int x, int y)
    {
        return isReleased(x, y);
    }

    public boolean isArrowButtonReleased(int x, int y)
    {
        if(arrowButton.isReleased(x, y))
        {
            // press toggles, so each hit flips the arrow between its up and down images.
            arrowButton.press();

            return true;
        }

        return false;
    }
}
