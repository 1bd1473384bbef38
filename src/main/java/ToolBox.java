/*
 * Lays out, draws and hit-tests a tool bar made of an arrow button above two rows of image buttons
 * for drawing tools and image actions. The canvas passes touch coordinates to isPressed,
 * isReleased and the arrow, undo and redo checks, and reads the chosen tool back through
 * getSelectedTool as one of the integer constants. Tool buttons behave as a radio group through
 * selectedButton: press() is called on the outgoing button and then on the incoming one. The
 * circle, square and rounded-square buttons each share a slot with a partner button, and a flag
 * picks which of the pair is painted and hit-tested.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ToolBox
{
    /**
     * Supplies the screen width used to right-align the arrow and to span the white fill and the
     * top line.
     */
    private MIDPCanvas canvas;
    /**
     * Y of the box's top edge, moved together with every button by translateY.
     */
    private int top;
    private int totalHeight;    //boxes height + arrow height


        //general tools
    private BBImageButton pencilButton;
    private BBImageButton lineButton;
    private BBImageButton arcButton;
    //Elipse tools
    private BBImageButton circleButton;
    /**
     * Drawn at the same position as circleButton; circleSelected decides which of the two is
     * painted and which one a touch can hit.
     */
    private BBImageButton ellipseButton;
    //Rectangle tools
    private BBImageButton rectangleButton;
    /**
     * Shares rectangleButton's slot; squareSelected chooses between them.
     */
    private BBImageButton squareButton;
    private BBImageButton roundedRectangleButton;
    /**
     * Shares roundedRectangleButton's slot; roundedSquareSelected chooses between them.
     */
    private BBImageButton roundedSquareButton;
    /**
     * Toggles fillOn instead of becoming selectedButton, so fill combines with whatever tool is
     * current.
     */
    private BBImageButton fillButton;
    private BBImageButton eraserButton;

    //image handling tools
    private BBImageButton moveButton;
    /**
     * Undo and redo react only while their pressedState() is true, and each successful release
     * calls press() on both.
     */
    private BBImageButton undoButton;
    private BBImageButton redoButton;
    /**
     * Acts on press rather than release and has no second image.
     */
    private BBImageButton clearButton;
    private BBImageButton fileButton;

    /**
     * True while the square variant occupies the rectangle slot; flipped by presses in isPressed.
     */
    private boolean squareSelected;
    private boolean roundedSquareSelected;
    private boolean circleSelected;

    /**
     * Fill mode, flipped on each fill-button release and read through fill().
     */
    private boolean fillOn;
    /**
     * True only when the latest isReleased call hit the fill button, because each call clears it
     * first.
     */
    private boolean fillToggled;

        //brush button
    private BrushBBButton brushButton;

        // currently selected button for an operation
    private BBButton selectedButton;

        // arrow button at the top of the box
    private BBImageButton arrowButton;

        //indicates current tool
    private int selectedTool;
    /**
     * Tool to go back to after a one-shot action such as FILE or CLEAR; setToLastTool restores it.
     */
    private int previousTool;
    /**
     * Instance constants stored in selectedTool, so callers compare against a ToolBox instance's
     * fields.
     */
    public final int PENCIL = 0;
    public final int BRUSH = 1;
    public final int LINE = 2;
    public final int ARC = 3;
    public final int ELIPSE = 4;
    public final int CIRCLE = 5;
    public final int RECTANGLE = 6;
    public final int SQUARE = 7;
    public final int ROUNDED_RECTANGLE = 8;
    public final int ROUNDED_SQUARE = 9;
    public final int FILL = 10;
    public final int ERASER = 11;
    /**
     * While MOVE is the tool, the file, clear, undo and redo actions are refused.
     */
    public final int MOVE = 12;
    public final int CLEAR = 13;
    public final int FILE = 14;

    /**
     * Builds the buttons from (x, y) downward: the arrow at the right edge, a first row stepping
     * 30 pixels right from x, then a second row 30 pixels lower starting at 0; for y = 100 and a
     * 20-pixel arrow, row one sits at y 120 and row two at 150.
     */
    public ToolBox(MIDPCanvas canvas, int x, int y)
    {
        this.canvas = canvas;
        top = y;
        int toolX = x;
        int toolY = y;

        try
        {
            Image img1 = Image.createImage("/images/navigation/arrow_bottom_up_button.png");
            Image img2 = Image.createImage("/images/navigation/arrow_bottom_down_button.png");
            // The arrow is right-aligned by the up image's width and placed one pixel below y, and
            // its height pushes both tool rows down.
            arrowButton = new BBImageButton(img2, img1, canvas.getWidth() - img1.getWidth(), toolY + 1);
            arrowButton.setPadding(0, 10, 0, 0);
            toolY += arrowButton.getHeight();

            img1 = Image.createImage("/images/navigation/pencil.png");
            img2 = Image.createImage("/images/navigation/pencil_selected.png");
            pencilButton = new BBImageButton(img1, img2, toolX, toolY);
            // Pencil starts pressed and selected, so the first selection change in isReleased has
            // a button to release.
            pencilButton.press();
            selectedButton = pencilButton;

            // Each slot in the first row is 30 pixels wide, matching the 30 by 30 brush button.
            toolX += 30;
            ElipticalBrush brush = new ElipticalBrush(4,4);
            // The brush button starts with a 4 by 4 elliptical brush, which getBrush and setBrush
            // then read and replace.
            brushButton = new BrushBBButton(toolX, toolY, 30, 30, false, brush);

            toolX += 30;
            img1 = Image.createImage("/images/navigation/line.png");
            img2 = Image.createImage("/images/navigation/line_selected.png");
            lineButton = new BBImageButton(img1, img2, toolX, toolY);

            toolX += 30;
            img1 = Image.createImage("/images/navigation/arc.png");
            img2 = Image.createImage("/images/navigation/arc_selected.png");
            arcButton = new BBImageButton(img1, img2, toolX, toolY);

            toolX += 30;
            // Circle and ellipse are built at the same x and y; paint shows only one of them.
            img1 = Image.createImage("/images/navigation/circle.png");
            img2 = Image.createImage("/images/navigation/circle_selected.png");
            circleButton = new BBImageButton(img1, img2, toolX, toolY);
            img1 = Image.createImage("/images/navigation/elipse.png");
            img2 = Image.createImage("/images/navigation/elipse_selected.png");
            ellipseButton = new BBImageButton(img1, img2, toolX, toolY);
            circleSelected = false;

            toolX += 30;
            img1 = Image.createImage("/images/navigation/rectangle.png");
            img2 = Image.createImage("/images/navigation/rectangle_selected.png");
            rectangleButton = new BBImageButton(img1, img2, toolX, toolY);
            img1 = Image.createImage("/images/navigation/square.png");
            img2 = Image.createImage("/images/navigation/square_selected.png");
            squareButton = new BBImageButton(img1, img2, toolX, toolY);
            squareSelected = false;

            toolX += 30;
            img1 = Image.createImage("/images/navigation/rounded_rectangle.png");
            img2 = Image.createImage("/images/navigation/rounded_rectangle_selected.png");
            roundedRectangleButton = new BBImageButton(img1, img2, toolX, toolY);
            img1 = Image.createImage("/images/navigation/rounded_square.png");
            img2 = Image.createImage("/images/navigation/rounded_square_selected.png");
            roundedSquareButton = new BBImageButton(img1, img2, toolX, toolY);
            roundedSquareSelected = false;

            toolX += 30;
            img1 = Image.createImage("/images/navigation/fill.png");
            img2 = Image.createImage("/images/navigation/fill_selected.png");
            fillButton = new BBImageButton(img1, img2, toolX, toolY);
            fillToggled = false;

            // The second row starts 30 pixels lower and at x 0 rather than at the x argument.
            toolY += 30;
            toolX = 0;
            img1 = Image.createImage("/images/navigation/flood.png");
            img2 = Image.createImage("/images/navigation/flood_selected.png");
                //flood button is built but not kept
            new BBImageButton(img1, img2, toolX, toolY);

            img1 = Image.createImage("/images/navigation/eraser.png");
            img2 = Image.createImage("/images/navigation/eraser_selected.png");
            eraserButton = new BBImageButton(img1, img2, toolX + 30, toolY);

            img1 = Image.createImage("/images/navigation/move.png");
            img2 = Image.createImage("/images/navigation/move_selected.png");
            moveButton = new BBImageButton(img1, img2, toolX + 60, toolY);

            img1 = Image.createImage("/images/navigation/undo.png");
            img2 = Image.createImage("/images/navigation/undo_selected.png");
            // Undo and redo take their selected image as the first argument, the reverse of the
            // tool buttons.
            undoButton = new BBImageButton(img2, img1, toolX + 90, toolY);
            img1 = Image.createImage("/images/navigation/redo.png");
            img2 = Image.createImage("/images/navigation/redo_selected.png");
            redoButton = new BBImageButton(img2, img1, toolX + 120, toolY);

            img1 = Image.createImage("/images/navigation/clear_button.png");
            clearButton = new BBImageButton(img1, null, toolX + 150, toolY);
            img1 = Image.createImage("/images/navigation/file_button.png");
            fileButton = new BBImageButton(img1, null, toolX + 180, toolY);

                //new height = box height + arrow height
            totalHeight = img1.getHeight() + img1.getHeight() + arrowButton.getHeight();
        }
        catch (Exception e)
        {

        }

        // These are set after the try block, so they hold whichever way the image loading ends.
        selectedButton = pencilButton;
        selectedTool = PENCIL;
        previousTool = PENCIL;
    }

    public int getY()
    {
        return top;
    }

    /**
     * Moves the box by y pixels, positive downward; the buttons listed here must move with top, or
     * painting and hit tests would no longer line up with the moved box.
     */
    public void translateY(int y)
    {
        top += y;

        arrowButton.translateY(y);
        pencilButton.translateY(y);
        brushButton.translateY(y);
        lineButton.translateY(y);
        arcButton.translateY(y);
        circleButton.translateY(y);
        ellipseButton.translateY(y);
        rectangleButton.translateY(y);
        squareButton.translateY(y);
        roundedRectangleButton.translateY(y);
        roundedSquareButton.translateY(y);
        fillButton.translateY(y);
        eraserButton.translateY(y);
        moveButton.translateY(y);
        undoButton.translateY(y);
        redoButton.translateY(y);
        clearButton.translateY(y);
        fileButton.translateY(y);
    }

    public int getHeight()
    {
        return totalHeight;
    }

    /**
     * Height of the two tool rows alone: with 30-pixel images and a 20-pixel arrow, totalHeight is
     * 80 and this returns 60.
     */
    public int getBoxesHeight()
    {
        return totalHeight - arrowButton.getHeight();

    }


    public void paint(Graphics g)
    {
            //fill with white space to clear border
        g.setColor(255, 255, 255);
        // Whitens the full width below the arrow strip: top + totalHeight - getBoxesHeight()
        // equals top plus the arrow height.
        g.fillRect(0, top + totalHeight - getBoxesHeight(), canvas.getWidth(), getBoxesHeight());

        arrowButton.paintButton(g);
        pencilButton.paintButton(g);
        brushButton.paintButton(g);
        lineButton.paintButton(g);
        // Only the current member of each paired slot is drawn, chosen by its Selected flag.
        if(circleSelected)
            circleButton.paintButton(g);
        else
            ellipseButton.paintButton(g);
        if(squareSelected)
            squareButton.paintButton(g);
        else
            rectangleButton.paintButton(g);
        if(roundedSquareSelected)
            roundedSquareButton.paintButton(g);
        else
            roundedRectangleButton.paintButton(g);
        fillButton.paintButton(g);
        eraserButton.paintButton(g);
        moveButton.paintButton(g);
        undoButton.paintButton(g);
        redoButton.paintButton(g);
        clearButton.paintButton(g);
        fileButton.paintButton(g);

            //draw top line
        g.setColor(0, 0, 0);
        // Separator at the bottom edge of the arrow strip, inset 2 pixels on each side.
        g.drawLine(2, top + arrowButton.getHeight(), canvas.getWidth() - 2, top + arrowButton.getHeight());
    }

    /**
     * Checks the release against the tool buttons in a fixed order; the first hit changes the
     * selection or the fill state and returns true, and false means no tool here took the touch.
     */
    public boolean isReleased(int x, int y)
    {
        // Cleared first so fillReleased reports only whether this release hit fill.
        fillToggled = false;

        if(pencilButton.isReleased(x, y))
        {
            // The old button gets press() before the swap and the new one after it; re-selecting
            // the current button calls press() twice on the same object.
            selectedButton.press();
            selectedButton = pencilButton;
            selectedButton.press();
            selectedTool = PENCIL;
            return true;
        }
        if(brushButton.isReleased(x, y))
        {
            selectedButton.press();
            selectedButton = brushButton;
            selectedButton.press();
            selectedTool = BRUSH;
            return true;
        }
        if(lineButton.isReleased(x, y))
        {
            selectedButton.press();
            selectedButton = lineButton;
            selectedButton.press();
            selectedTool = LINE;
            return true;
        }
        // Paired buttons are checked together with their flag, since both occupy one spot and only
        // the shown one may respond.
        if(ellipseButton.isReleased(x, y) && !circleSelected)
        {
            selectedButton.press();
            selectedButton = ellipseButton;
            selectedButton.press();
            selectedTool = ELIPSE;
            return true;
        }
        if(circleButton.isReleased(x, y) && circleSelected)
        {
            selectedButton.press();
            selectedButton = circleButton;
            selectedButton.press();
            selectedTool = CIRCLE;
            return true;
        }
        if(rectangleButton.isReleased(x, y) && !squareSelected)
        {
            selectedButton.press();
            selectedButton = rectangleButton;
            selectedButton.press();
            selectedTool = RECTANGLE;
            return true;
        }
        if(squareButton.isReleased(x, y) && squareSelected)
        {
            selectedButton.press();
            selectedButton = squareButton;
            selectedButton.press();
            selectedTool = SQUARE;
            return true;
        }
        if(roundedRectangleButton.isReleased(x, y) && !roundedSquareSelected)
        {
            selectedButton.press();
            selectedButton = roundedRectangleButton;
            selectedButton.press();
            selectedTool = ROUNDED_RECTANGLE;
            return true;
        }
        if(roundedSquareButton.isReleased(x, y) && roundedSquareSelected)
        {
            selectedButton.press();
            selectedButton = roundedSquareButton;
            selectedButton.press();
            selectedTool = ROUNDED_SQUARE;
            return true;
        }
        // Fill leaves selectedButton and selectedTool alone and only flips its own button and
        // fillOn.
        if(fillButton.isReleased(x, y))
        {
            fillButton.press();
            fillOn = !fillOn;
            fillToggled = true;   //fill button was just released
            return true;
        }
        if(eraserButton.isReleased(x, y))
        {
            selectedButton.press();
            selectedButton = eraserButton;
            selectedButton.press();
            selectedTool = ERASER;
            return true;
        }

        if(fileButton.isReleased(x, y))
        {
            // File is refused while moving; otherwise the current tool is stored so setToLastTool
            // can return to it after the file action.
            if(selectedTool != MOVE)
            {
                previousTool = selectedTool;
                selectedTool = FILE;
                return true;
            }
        }
        return false;
    }

    /**
     * Reports an arrow release and calls press() on the arrow, separately from the tool checks in
     * isReleased.
     */
    public boolean isArrowButtonReleased(int x, int y)
    {
        if(arrowButton.isReleased(x, y))
        {
            arrowButton.press();

            return true;
        }

        return false;
    }

    public boolean isUndoReleased(int x, int y)
    {
        // For example, starting from undo true and redo false, an undo release leaves undo false
        // and redo true, so the next undo is ignored until redo is released or undoRedoReset runs.
        if(undoButton.isReleased(x, y) && undoButton.pressedState() && selectedTool != MOVE)
        {
            undoButton.press();
            redoButton.press();

            return true;
        }

        return false;
    }

    public boolean isRedoReleased(int x, int y)
    {
        // Mirror of isUndoReleased: a redo release calls press() on redo and then on undo.
        if(redoButton.isReleased(x, y) && redoButton.pressedState() && selectedTool != MOVE)
        {
            redoButton.press();
            undoButton.press();

            return true;
        }

        return false;
    }

    /**
     * Handles presses for clear, brush and the paired slots; a press on a pair's visible button
     * switches the slot to its partner and selects that tool without changing selectedButton.
     */
    public boolean isPressed(int x, int y)
    {
        // Clear is a one-shot action like FILE: the current tool is kept in previousTool for
        // setToLastTool.
        if(clearButton.isPressed(x, y) && selectedTool != MOVE)
        {
            previousTool = selectedTool;
            selectedTool = CLEAR;

            return true;
        }
        if(brushButton.isPressed(x, y))
        {
            selectedButton.press();
            selectedButton = brushButton;
            selectedButton.press();
            selectedTool = BRUSH;

            return true;
        }
        // Pressing the ellipse while it shows sets circleSelected, so paint draws the circle next
        // and the following press on that slot swaps back to the ellipse.
        if(ellipseButton.isPressed(x, y) && !circleSelected)
        {
            circleSelected = true;
            selectedTool = CIRCLE;

            return true;
        }
        if(circleButton.isPressed(x, y) && circleSelected)
        {
            circleSelected = false;
            selectedTool = ELIPSE;

            return true;
        }
        if(rectangleButton.isPressed(x, y) && !squareSelected)
        {
            squareSelected = true;
            selectedTool = SQUARE;

            return true;
        }
        if(squareButton.isPressed(x, y) && squareSelected)
        {
            squareSelected = false;
            selectedTool = RECTANGLE;

            return true;
        }
        if(roundedRectangleButton.isPressed(x, y) && !roundedSquareSelected)
        {
            roundedSquareSelected = true;
            selectedTool = ROUNDED_SQUARE;

            return true;
        }
        if(roundedSquareButton.isPressed(x, y) && roundedSquareSelected)
        {
            roundedSquareSelected = false;
            selectedTool = ROUNDED_RECTANGLE;

            return true;
        }

        return false;
    }

    public int getSelectedTool()
    {
        return selectedTool;
    }

    /**
     * Restores previousTool and returns it, for example back to PENCIL after CLEAR was pressed
     * with the pencil active.
     */
    public int setToLastTool()
    {
        selectedTool = previousTool;

        return selectedTool;
    }

    /**
     * Switching to MOVE keeps previousTool as it was and makes the move button the selected
     * button; any other tool records the current one as previousTool and leaves selectedButton
     * unchanged.
     */
    public void setTool(int tool)
    {
        if(tool != MOVE)
            previousTool = selectedTool;
        selectedTool = tool;

        if(tool == MOVE)
        {
            selectedButton.press();
            selectedButton = moveButton;
            selectedButton.press();
        }
    }

    public Brush getBrush()
    {
        return brushButton.getBrush();
    }

    public void setBrush(Brush brush)
    {
        brushButton.setBrush(brush);
    }

    public boolean fill()
    {
        return fillOn;
    }

    /**
     * True only if the most recent isReleased call hit the fill button.
     */
    public boolean fillReleased()
    {
        return fillToggled;
    }

    /**
     * Puts undo back to true and redo to false unless they are already in that state, returning
     * true only when it changed them; undo true with redo true returns true, undo true with redo
     * false returns false.
     */
    public boolean undoRedoReset()
    {
        if(!undoButton.pressedState() || redoButton.pressedState())
        {
            undoButton.setState(true);
            redoButton.setState(false);

            return true;
        }

        return false;
    }

}
