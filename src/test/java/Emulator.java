import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: starts Midlet once in MicroEmulator's Headless runner, with the JSR-75 file system
 * rooted in target/home, and drives its screens as a user does.
 */
public class Emulator
{
    /** The one file-system root, target/home/.microemulator/filesystem/root1. */
    static final File ROOT = new File(System.getProperty("user.home"), ".microemulator/filesystem/root1");

    static MIDPCanvas paint;

    interface Condition
    {
        boolean holds() throws Exception;
    }

    static synchronized MIDPCanvas start() throws Exception
    {
        if (paint == null)
        {
            deleteTree(ROOT.getParentFile());
            ROOT.mkdirs();
            Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
                "--impl", "org.microemu.cldc.file.FileSystem", "Midlet"});
            awaitCanvas();
        }
        return paint;
    }

    /** Starts the MIDlet again in the same emulator, so it reads the same record store. */
    static MIDPCanvas restart() throws Exception
    {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        awaitCanvas();
        return paint;
    }

    private static void awaitCanvas() throws Exception
    {
        waitFor(new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() instanceof Midlet && current() instanceof MIDPCanvas
                    && ((MIDPCanvas) current()).getImage() != null;
            }
        });
        paint = (MIDPCanvas) current();
        // init() has made the canvas image; the palette and toolbox follow at once.
        Thread.sleep(300);
    }

    static Display display()
    {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet());
    }

    static Displayable current()
    {
        return display().getCurrent();
    }

    static void waitFor(Condition condition) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    /** Waits until the given kind of screen is shown and returns it. */
    static Displayable await(final Class kind) throws Exception
    {
        waitFor(new Condition() {
            public boolean holds() {
                return kind.isInstance(current());
            }
        });
        return current();
    }

    /** Lets the 1 ms run loop see the last pointer event. */
    static void settle() throws InterruptedException
    {
        Thread.sleep(60);
    }

    /** Calls one of the canvas's pointer methods, as the emulator does for a touch. */
    static void pointer(String event, Canvas c, int x, int y) throws Exception
    {
        Method method = Canvas.class.getDeclaredMethod(event, new Class[] {int.class, int.class});
        method.setAccessible(true);
        method.invoke(c, new Object[] {new Integer(x), new Integer(y)});
    }

    static void tap(Canvas c, int x, int y) throws Exception
    {
        press(c, x, y);
        release(c, x, y);
    }

    static void press(Canvas c, int x, int y) throws Exception
    {
        pointer("pointerPressed", c, x, y);
        settle();
    }

    static void release(Canvas c, int x, int y) throws Exception
    {
        pointer("pointerReleased", c, x, y);
        settle();
    }

    /** A press held past the run loop's 200-tick hold count. */
    static void longPress(Canvas c, int x, int y) throws Exception
    {
        pointer("pointerPressed", c, x, y);
        Thread.sleep(700);
    }

    /** Presses at the first point, drags through the others and releases at the last. */
    static void drag(Canvas c, int[] xy) throws Exception
    {
        press(c, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2)
        {
            pointer("pointerDragged", c, xy[i], xy[i + 1]);
            Thread.sleep(5);
        }
        release(c, xy[xy.length - 2], xy[xy.length - 1]);
    }

    /** Taps a toolbox button by its column and row (0 or 1). */
    static void tool(int column, int row) throws Exception
    {
        tap(paint, column * 30 + 15, 275 + row * 30);
    }

    static void color(int box) throws Exception
    {
        tap(paint, box * 30 + 15, 15);
    }

    /** Long press on the clear button, then the release on the canvas. */
    static void clear() throws Exception
    {
        longPress(paint, 165, 305);
        release(paint, 165, 305);
    }

    /** Opens the colour picker on a box, sets the bars at the given x and presses OK. */
    static void pickColor(int box, int redX, int greenX, int blueX) throws Exception
    {
        longPress(paint, box * 30 + 15, 15);
        Canvas picker = (Canvas) await(ColorPickerCanvas.class);
        release(picker, box * 30 + 15, 15);
        int[] xs = {redX, greenX, blueX};
        for (int i = 0; i < 3; i++)
        {
            pointer("pointerPressed", picker, 20, 65 + 50 * i);
            pointer("pointerDragged", picker, xs[i], 65 + 50 * i);
            pointer("pointerReleased", picker, xs[i], 65 + 50 * i);
        }
        tap(picker, 200, 293);
        await(MIDPCanvas.class);
        settle();
    }

    static int rgb(Image image, int x, int y)
    {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }

    static int rgb(MIDPCanvas c, int x, int y)
    {
        return rgb(c.getImage(), x, y);
    }

    static void writePng(File file, int w, int h, int color) throws Exception
    {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                image.setRGB(x, y, color);
        ImageIO.write(image, "png", file);
    }

    static void deleteTree(File file)
    {
        File[] children = file.listFiles();
        if (children != null)
            for (int i = 0; i < children.length; i++)
                deleteTree(children[i]);
        file.delete();
    }
}
