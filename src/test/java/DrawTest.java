/*
 * Drives the running paint MIDlet on a 240x320 screen through Emulator's pointer helpers, then
 * checks single pixels of the canvas image. Each test begins from blankBlackPencil: canvas
 * cleared, black box selected, pencil tool. Toolbox buttons are reached by column and row from y
 * 275, palette boxes at y 15. The canvas persists between tests, so tests that change a setting,
 * such as the column 7 toggle or the brush size, set it back at the end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The drawing jobs: start, tools, undo/redo, clear, the toolbox and palette slides, the colour
 * picker and the brush choice.
 */
public class DrawTest extends Emulator
{
    /**
     * Colours are compared as 0xRRGGBB because Emulator.rgb masks off alpha.
     */
    static final int WHITE = 0xFFFFFF;
    static final int BLACK = 0x000000;
    static final int RED = 0xFF0000;

    @Before
    public void blankBlackPencil() throws Exception
    {
        // start reuses the one emulator, so only this reset separates tests.
        start();
        clear();
        color(0);
        tool(0, 0);
    }

    @Test
    public void startShowsWhiteCanvasAndPencilDraws() throws Exception
    {
        assertEquals(WHITE, rgb(paint, 120, 150));
        color(1);
        drag(paint, new int[] {40, 100, 80, 100, 120, 100});
        assertEquals(RED, rgb(paint, 100, 100));
        // Four pixels below the stroke is still white, so the pencil line is thinner than that.
        assertEquals(WHITE, rgb(paint, 100, 104));
    }

    @Test
    public void pencilTapLeavesDot() throws Exception
    {
        tap(paint, 60, 200);
        assertEquals(BLACK, rgb(paint, 60, 200));
        assertEquals(WHITE, rgb(paint, 62, 200));
    }

    @Test
    public void brushPaintsDabsAlongDrag() throws Exception
    {
        tool(1, 0);
        drag(paint, new int[] {40, 150, 60, 150, 80, 150});
        assertEquals(BLACK, rgb(paint, 60, 150));
        // The default 4-px dab at 80,150 covers 81,151, while 158 lies below every dab.
        assertEquals(BLACK, rgb(paint, 81, 151));
        assertEquals(WHITE, rgb(paint, 70, 158));
    }

    @Test
    public void brushChoiceChangesStrokeSize() throws Exception
    {
        // Long-pressing the brush button, column 1 row 0, opens the brush chooser; the release
        // goes to that new screen.
        longPress(paint, 45, 275);
        Canvas brushes = (Canvas) await(BrushCanvas.class);
        release(brushes, 45, 275);
        // x 210 falls in the fifth button, 190..229 from 10 + i * 45, the 16-px brush; 200,293 is
        // where these tests tap OK.
        tap(brushes, 210, 120);
        tap(brushes, 200, 293);
        await(MIDPCanvas.class);
        settle();
        drag(paint, new int[] {100, 150, 101, 150});
        // Both points lie where a 4-px dab at 101,150 would not reach.
        assertEquals(BLACK, rgb(paint, 101 + 6, 150));
        assertEquals(BLACK, rgb(paint, 101, 150 - 7));
        // back to the 4-pixel brush
        longPress(paint, 45, 275);
        brushes = (Canvas) await(BrushCanvas.class);
        // x 75 is the second button, 55..94, the 4-px brush selected at start.
        tap(brushes, 75, 120);
        tap(brushes, 200, 293);
        await(MIDPCanvas.class);
        settle();
    }

    @Test
    public void lineRunsFromPressToLastDragPoint() throws Exception
    {
        tool(2, 0);
        // The line joins the press and the last point, so 100,100 on y 100 is black while 80,150,
        // on the path through the middle point, stays white.
        drag(paint, new int[] {40, 100, 120, 200, 160, 100});
        assertEquals(BLACK, rgb(paint, 100, 100));
        assertEquals(WHITE, rgb(paint, 80, 150));
    }

    @Test
    public void ellipseFilledAndCircleByLongPress() throws Exception
    {
        tool(4, 0);
        tool(7, 0);
        drag(paint, new int[] {40, 60, 200, 140});
        assertEquals(BLACK, rgb(paint, 120, 100));
        assertEquals(BLACK, rgb(paint, 190, 100));
        // 44,64 is inside the bounding box's corner but outside the ellipse.
        assertEquals(WHITE, rgb(paint, 44, 64));
        clear();
        // Long press on column 4 selects the circle; from the same drag it covers 80,100 but not
        // 160,100, so it is narrower than the ellipse.
        longPress(paint, 135, 275);
        release(paint, 135, 275);
        drag(paint, new int[] {40, 60, 200, 140});
        assertEquals(BLACK, rgb(paint, 80, 100));
        assertEquals(WHITE, rgb(paint, 160, 100));
        tool(7, 0);
    }

    @Test
    public void rectangleOutlineAndSquareByLongPress() throws Exception
    {
        tool(5, 0);
        drag(paint, new int[] {40, 60, 200, 140});
        assertEquals(BLACK, rgb(paint, 40, 100));
        assertEquals(BLACK, rgb(paint, 200, 100));
        assertEquals(WHITE, rgb(paint, 120, 100));
        clear();
        longPress(paint, 165, 275);
        release(paint, 165, 275);
        drag(paint, new int[] {40, 60, 200, 140});
        assertEquals(BLACK, rgb(paint, 120, 100));
        assertEquals(WHITE, rgb(paint, 200, 100));
    }

    @Test
    public void shapeDragKeepsPaletteAndToolboxOnScreen() throws Exception
    {
        tool(5, 0);
        drag(paint, new int[] {40, 60, 200, 140});
        Image screen = Image.createImage(240, 320);
        paint.paint(screen.getGraphics());
        // 45,15 is the red palette box and 75,275 the unselected line button, so both bars are
        // still drawn after the drag.
        assertEquals(RED, rgb(screen, 45, 15));
        // the line button, unselected
        assertEquals(0xC8C8C8, rgb(screen, 75, 275));
    }

    @Test
    public void roundedRectangleFilledAndRoundedSquare() throws Exception
    {
        tool(6, 0);
        tool(7, 0);
        drag(paint, new int[] {40, 60, 200, 140});
        assertEquals(BLACK, rgb(paint, 120, 100));
        // The straight side at 41,100 is filled while the rounded corner at 40,60 stays white.
        assertEquals(BLACK, rgb(paint, 41, 100));
        assertEquals(WHITE, rgb(paint, 40, 60));
        clear();
        longPress(paint, 195, 275);
        release(paint, 195, 275);
        drag(paint, new int[] {40, 60, 200, 140});
        assertEquals(BLACK, rgb(paint, 100, 100));
        assertEquals(WHITE, rgb(paint, 150, 100));
        tool(7, 0);
    }

    @Test
    public void eraserLeavesWhite() throws Exception
    {
        drag(paint, new int[] {40, 100, 200, 100});
        // Column 1, row 1 is the eraser.
        tool(1, 1);
        drag(paint, new int[] {60, 100, 80, 100, 100, 100});
        assertEquals(WHITE, rgb(paint, 80, 100));
        assertEquals(WHITE, rgb(paint, 104, 100));
        assertEquals(BLACK, rgb(paint, 150, 100));
    }

    @Test
    public void undoRedoStrokeAndClear() throws Exception
    {
        drag(paint, new int[] {40, 100, 200, 100});
        // Column 3, row 1 undoes and column 4, row 1 redoes; the last undo brings back the stroke
        // removed by clear.
        tool(3, 1);
        assertEquals(WHITE, rgb(paint, 120, 100));
        tool(4, 1);
        assertEquals(BLACK, rgb(paint, 120, 100));
        clear();
        assertEquals(WHITE, rgb(paint, 120, 100));
        tool(3, 1);
        assertEquals(BLACK, rgb(paint, 120, 100));
    }

    @Test
    public void undoBeforeAnyStrokeSinceClearChangesNothing() throws Exception
    {
        drag(paint, new int[] {40, 100, 200, 100});
        tool(3, 1);
        // A second undo past the only stroke since clear leaves the canvas white.
        tool(3, 1);
        assertEquals(WHITE, rgb(paint, 120, 100));
    }

    @Test
    public void clearLeavesWhiteCanvas() throws Exception
    {
        drag(paint, new int[] {40, 100, 200, 100});
        clear();
        assertEquals(WHITE, rgb(paint, 120, 100));
    }

    @Test
    public void toolboxSlidesDownAndBack() throws Exception
    {
        // 220,255 taps the toolbox arrow; after the 300 ms slide, y 280 is drawable, and once the
        // toolbox returns a tap there draws nothing.
        tap(paint, 220, 255);
        Thread.sleep(300);
        drag(paint, new int[] {40, 280, 200, 280});
        assertEquals(BLACK, rgb(paint, 120, 280));
        tap(paint, 220, 314);
        Thread.sleep(300);
        clear();
        tap(paint, 100, 280);
        assertEquals(WHITE, rgb(paint, 100, 280));
    }

    @Test
    public void paletteColourDrawsAndPaletteSlidesUpAndBack() throws Exception
    {
        color(3);
        drag(paint, new int[] {40, 100, 200, 100});
        assertEquals(0x0000FF, rgb(paint, 120, 100));
        // 220,36 is the palette arrow just below the boxes; it slides the palette up so y 20
        // becomes drawable.
        tap(paint, 220, 36);
        Thread.sleep(300);
        drag(paint, new int[] {40, 20, 200, 20});
        assertEquals(0x0000FF, rgb(paint, 120, 20));
        tap(paint, 220, 3);
        Thread.sleep(300);
        clear();
        tap(paint, 100, 20);
        assertEquals(WHITE, rgb(paint, 100, 20));
    }

    @Test
    public void colourPickerSetsBoxColour() throws Exception
    {
        // On the 200-pixel bars from x 20, x 20 gives 0 and x 220 gives (220 - 20) * 255 / 200 =
        // 255, so box 6 becomes pure green.
        pickColor(6, 20, 220, 20);
        drag(paint, new int[] {40, 100, 200, 100});
        assertEquals(0x00FF00, rgb(paint, 120, 100));
        assertSame(paint, current());
    }
}
