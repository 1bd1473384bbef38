/*
 * Drives the drawing MIDlet's file screen through the Emulator harness: each helper taps a spot or
 * fires a command, then waits until the expected screen is current before the next step. The tests
 * run in name order and use each other's results: c creates root1/pics/ and picks it as the save
 * folder, d writes foo.png there, e rewrites it through Save, f clears the name that g needs
 * cleared, and m and n start the MIDlet again to check what it keeps.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * The file-screen jobs, in order: the save folder, Save As and Save build on each other, and the
 * last two start the MIDlet again.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FileTest extends Emulator
{
    /**
     * Created by c through Add Folder and chosen there as the save folder; d and e read foo.png
     * back from it.
     */
    static final File PICS = new File(ROOT, "pics");

    @BeforeClass
    public static void files() throws Exception
    {
        start();
        // Blue, 100 by 80: h opens it and expects blue from canvas x 70 and white at x 69, and g's
        // name "small" clashes with it in root1/.
        writePng(new File(ROOT, "small.png"), 100, 80, 0x0000FF);
        // Green, 100 by 80: i opens it as a layer and traces its move.
        writePng(new File(ROOT, "layer.png"), 100, 80, 0x00FF00);
        // 300 by 400 with red in columns 0 to 29: h expects red at canvas x 29 and green at x 30,
        // the same columns as in the file.
        BufferedImage big = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 400; y++)
            for (int x = 0; x < 300; x++)
                big.setRGB(x, y, x < 30 ? 0xFF0000 : 0x00FF00);
        ImageIO.write(big, "png", new File(ROOT, "big.png"));
        // Not a PNG by name, so h checks that the Open list leaves it out.
        FileWriter text = new FileWriter(new File(ROOT, "notes.txt"));
        text.write("not an image");
        text.close();
        // Named like a PNG but holding text, so h can open it and see the decode fail.
        text = new FileWriter(new File(ROOT, "bad.png"));
        text.write("not an image");
        text.close();
    }

    /**
     * Opens the file screen through tool(6, 1) on the paint canvas and returns it once it is the
     * current screen; most tests start here.
     */
    static FileCanvas fileScreen() throws Exception
    {
        tool(6, 1);
        return (FileCanvas) await(FileCanvas.class);
    }

    /** Taps a button of the file screen's column, New (0) to About (8). */
    static Displayable button(int row, Class kind) throws Exception
    {
        // Buttons sit 28 pixels apart from y 53 at x 120, so Save (4) is tapped at y 165 and
        // Vibrate (6) at y 221, the row j samples for the button's colour.
        tap((Canvas) current(), 120, 53 + 28 * row);
        return await(kind);
    }

    static void back() throws Exception
    {
        // Taps (200, 293) and waits until the paint canvas is current and settled; i closes the
        // colour picker with a tap at the same spot.
        tap((Canvas) current(), 200, 293);
        await(MIDPCanvas.class);
        settle();
    }

    /** Presses the screen's command with that label; a user can press only the ones it shows. */
    static void command(Displayable screen, String label) throws Exception
    {
        // getCommands is not public on Displayable, so reflection reads the commands currently
        // added to the screen; a command the screen is not showing is not found.
        Method shown = Displayable.class.getDeclaredMethod("getCommands", new Class[0]);
        shown.setAccessible(true);
        Vector commands = (Vector) shown.invoke(screen, new Object[0]);
        for (int i = 0; i < commands.size(); i++)
        {
            // The screen itself is cast to CommandListener and its commandAction is called
            // directly, so this works only for screens that listen to their own commands.
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label))
            {
                ((CommandListener) screen).commandAction(c, screen);
                return;
            }
        }
        // Fails the test when no label matches exactly.
        throw new AssertionError("no " + label + " command on " + screen);
    }

    /** The Back command of a list or form, which returns to the file screen. */
    static void backToFiles(Displayable screen) throws Exception
    {
        // Waiting for FileCanvas makes sure the file screen is current before the next tap.
        command(screen, "Back");
        await(FileCanvas.class);
    }

    /** Waits until the list shows the folder with the entry, and selects the entry. */
    static void select(List list, String dir, String entry) throws Exception
    {
        // Final copies for the anonymous Condition.
        final List l = list;
        final String d = dir;
        final String e = entry;
        waitFor(new Condition() {
            public boolean holds() {
                // Both the title, which is the folder path such as "root1/pics/", and the entry
                // must show, so a list still titled with another folder never gets a selection.
                return d.equals(l.getTitle()) && indexOf(l, e) != -1;
            }
        });
        // The index is looked up again now that the entry is known to be there; true selects it.
        list.setSelectedIndex(indexOf(list, entry), true);
    }

    /**
     * Selects the entry and fires SELECT_COMMAND on the FileList as a user would, which opens a
     * folder (".." goes up) or loads a file.
     */
    static void enter(List list, String dir, String entry) throws Exception
    {
        select(list, dir, entry);
        ((FileList) list).commandAction(List.SELECT_COMMAND, list);
    }

    /**
     * Exact match on the shown text, so folders need their trailing slash, as in "pics/"; -1 when
     * absent, which several tests assert.
     */
    static int indexOf(List list, String entry)
    {
        for (int i = 0; i < list.size(); i++)
            if (list.getString(i).equals(entry))
                return i;
        return -1;
    }

    static Form form(String name) throws Exception
    {
        // Waits for a form and types the name into its first item; d calls it again on the form
        // already showing to retype.
        Form form = (Form) await(Form.class);
        ((TextField) form.get(0)).setString(name);
        return form;
    }

    static String status(Form form)
    {
        // The second item carries the form's message, such as "Please enter a file name.", or ""
        // once cleared.
        return ((StringItem) form.get(1)).getText();
    }

    /** Waits for "Saved" and for the run loop to take input again. */
    static void awaitSaved() throws Exception
    {
        // The first wait sees the saved flag go up, the second sees it drop; returning after the
        // first alone would let the next tap come before the run loop takes input again.
        waitFor(new Condition() {
            public boolean holds() {
                return MIDPCanvas.getSavedFlags(paint)[0];
            }
        });
        waitFor(new Condition() {
            public boolean holds() {
                return !MIDPCanvas.getSavedFlags(paint)[0];
            }
        });
        settle();
    }

    static int filePixel(File file, int x, int y) throws Exception
    {
        // ImageIO reports ARGB, so the mask drops alpha to compare with plain RGB values: opaque
        // red 0xFFFF0000 becomes 0xFF0000.
        return ImageIO.read(file).getRGB(x, y) & 0xFFFFFF;
    }

    static void stroke(int box, int y) throws Exception
    {
        // Draws with colour box `box` a line from x 40 to 200 on row y with tool(0, 0); tests
        // sample x 120 on that row, where box 1 gives red in d and box 3 blue in e.
        color(box);
        tool(0, 0);
        drag(paint, new int[] {40, y, 200, y});
    }

    @Test
    public void a_saveWithoutFolderShowsAlert() throws Exception
    {
        // Must run first: with no save folder yet, Save (4) and Save As (5) both show this alert,
        // and setCurrent(files) dismisses it by hand.
        FileCanvas files = fileScreen();
        assertEquals("No Save Folder", ((Alert) button(4, Alert.class)).getTitle());
        display().setCurrent(files);
        await(FileCanvas.class);
        assertEquals("No Save Folder", ((Alert) button(5, Alert.class)).getTitle());
        display().setCurrent(files);
        await(FileCanvas.class);
        back();
    }

    @Test
    public void b_fileScreenOpensAndBackReturns() throws Exception
    {
        fileScreen();
        back();
        assertEquals(paint, current());
    }

    @Test
    public void c_saveFolderAddFolderAndSelect() throws Exception
    {
        fileScreen();
        // The save-folder list (3) starts at the roots "/" and shows only folders, so small.png in
        // root1/ is absent.
        List dirs = (List) button(3, FileList.class);
        enter(dirs, "/", "root1/");
        select(dirs, "root1/", "..");
        assertEquals(-1, indexOf(dirs, "small.png"));
        command(dirs, "Add Folder");
        // A name of spaces counts as empty.
        Form add = form("  ");
        command(add, "Add");
        assertEquals("Please enter a folder name.", status(add));
        command(form("pics"), "Add");
        assertTrue(PICS.isDirectory());
        assertEquals(dirs, await(FileList.class));
        // The new folder comes right after "..", and the list returned is the same List object.
        assertEquals(1, indexOf(dirs, "pics/"));
        command(dirs, "Add Folder");
        add = form("pics");
        command(add, "Add");
        assertEquals("This folder already exists.", status(add));
        command(add, "Back");
        assertEquals(dirs, await(FileList.class));
        // ".." at a root goes back to the list of roots
        enter(dirs, "root1/", "..");
        enter(dirs, "/", "root1/");
        select(dirs, "root1/", "pics/");
        // Select on the highlighted pics/ makes it the save folder, read back as "root1/pics/".
        command(dirs, "Select");
        await(FileCanvas.class);
        assertEquals("root1/pics/", MIDPCanvas.getSaveDir(paint));
        back();
    }

    @Test
    public void d_saveAsWritesPngAndAsksBeforeOverwrite() throws Exception
    {
        clear();
        stroke(1, 100);
        fileScreen();
        Form saveAs = (Form) button(5, SaveAsForm.class);
        // An empty name is refused before any file is written.
        command(form(""), "Save");
        assertEquals("Please enter a file name.", status(saveAs));
        command(form("foo"), "Save");
        awaitSaved();
        File foo = new File(PICS, "foo.png");
        // foo.png holds the red line on row 100 and is still white on row 150.
        assertEquals(0xFF0000, filePixel(foo, 120, 100));
        assertEquals(0xFFFFFF, filePixel(foo, 120, 150));

        // This second line on row 150 reaches the file only after the confirmed overwrite.
        stroke(1, 150);
        fileScreen();
        button(5, SaveAsForm.class);
        command(form("foo"), "Save");
        assertEquals("This file already exits. Overwrite it?", status(saveAs));
        // No clears the message and leaves the name field's constraints at ANY, the ordinary form
        // again.
        command(saveAs, "No");
        assertEquals("", status(saveAs));
        assertEquals(TextField.ANY, ((TextField) saveAs.get(0)).getConstraints());
        command(form("foo"), "Save");
        // Yes writes the file, so row 150 is now red.
        command(saveAs, "Yes");
        awaitSaved();
        assertEquals(0xFF0000, filePixel(foo, 120, 150));
    }

    @Test
    public void da_saveAsAfterConfirmedOverwriteIsThePlainForm() throws Exception
    {
        // After Yes, Save As opens as the plain form: the same empty-name message, and no ".png"
        // gets written.
        fileScreen();
        Form saveAs = (Form) button(5, SaveAsForm.class);
        assertEquals(TextField.ANY, ((TextField) saveAs.get(0)).getConstraints());
        command(form(""), "Save");
        assertEquals("Please enter a file name.", status(saveAs));
        assertFalse(new File(PICS, ".png").exists());
        backToFiles(saveAs);
        back();
    }

    @Test
    public void e_saveRewritesCurrentName() throws Exception
    {
        stroke(3, 200);
        fileScreen();
        // Save (4) reuses foo.png in the save folder without a form and goes straight back to the
        // canvas; the blue line on row 200 confirms the rewrite.
        button(4, MIDPCanvas.class);
        awaitSaved();
        assertEquals(0x0000FF, filePixel(new File(PICS, "foo.png"), 120, 200));
    }

    @Test
    public void f_newClearsAndForgetsName() throws Exception
    {
        fileScreen();
        // New (0) whitens the picture and drops the file name.
        button(0, MIDPCanvas.class);
        settle();
        assertEquals(0xFFFFFF, rgb(paint, 120, 100));
        assertNull(paint.getFileName());
    }

    @Test
    public void g_saveWithNoNameAsksBeforeOverwriteInSaveFolder() throws Exception
    {
        fileScreen();
        List dirs = (List) button(3, FileList.class);
        // The save-folder list opens in root1/pics/, the folder c picked; two ".." steps reach the
        // roots, then root1/ is chosen.
        enter(dirs, "root1/pics/", "..");
        enter(dirs, "root1/", "..");
        select(dirs, "/", "root1/");
        command(dirs, "Select");
        await(FileCanvas.class);
        // With no name after f, Save opens Save As, and "small" meets small.png already in root1/.
        Form saveAs = (Form) button(4, SaveAsForm.class);
        command(form("small"), "Save");
        assertEquals("This file already exits. Overwrite it?", status(saveAs));
        command(saveAs, "No");
        backToFiles(saveAs);
        back();
    }

    @Test
    public void h_openListsImagesAndLoadsPicture() throws Exception
    {
        fileScreen();
        // Open (1) shows folders and images, such as pics/ and small.png, but not notes.txt.
        List open = (List) button(1, FileList.class);
        enter(open, "/", "root1/");
        select(open, "root1/", "small.png");
        assertTrue(indexOf(open, "pics/") != -1);
        assertEquals(-1, indexOf(open, "notes.txt"));
        backToFiles(open);

        // This second Open starts in root1/, where the first list was left.
        open = (List) button(1, FileList.class);
        enter(open, "root1/", "small.png");
        await(MIDPCanvas.class);
        settle();
        // small.png shows blue at x 70 and 120 and white at x 69.
        assertEquals(0x0000FF, rgb(paint, 120, 160));
        assertEquals(0x0000FF, rgb(paint, 70, 120));
        assertEquals(0xFFFFFF, rgb(paint, 69, 160));
        // root1/ chosen at the roots is the save folder, so the name is kept for Save
        assertEquals("small.png", paint.getFileName());

        fileScreen();
        open = (List) button(1, FileList.class);
        enter(open, "root1/", "big.png");
        await(MIDPCanvas.class);
        settle();
        assertEquals(0xFF0000, rgb(paint, 29, 100));
        assertEquals(0x00FF00, rgb(paint, 30, 100));

        // a file that cannot be decoded leaves the picture and its name
        fileScreen();
        open = (List) button(1, FileList.class);
        enter(open, "root1/", "bad.png");
        await(MIDPCanvas.class);
        settle();
        // bad.png leaves big.png's red band and its name in place.
        assertEquals(0xFF0000, rgb(paint, 29, 100));
        assertEquals("big.png", paint.getFileName());
    }

    @Test
    public void i_openLayerMovesAndMerges() throws Exception
    {
        clear();
        fileScreen();
        List layers = (List) button(2, FileList.class);
        enter(layers, "/", "root1/");
        enter(layers, "root1/", "layer.png");
        await(MIDPCanvas.class);
        settle();
        // 120,160 lies inside where the layer is placed, yet reads white: the layer is not part of
        // the picture until merged.
        assertEquals(0xFFFFFF, rgb(paint, 120, 160));
        // a press outside the layer leaves it where it is
        drag(paint, new int[] {20, 60, 40, 80});
        // the colour picker in between keeps the layer and the move tool
        longPress(paint, 15, 15);
        Canvas picker = (Canvas) await(ColorPickerCanvas.class);
        release(picker, 15, 15);
        tap(picker, 200, 293);
        await(MIDPCanvas.class);
        settle();
        // Pressed inside the layer, the drag moves it by +15, -10: the 100 by 80 block at x 70 to
        // 169, y 120 to 199 ends at x 85 to 184, y 110 to 189, which the corner and edge checks
        // below confirm.
        drag(paint, new int[] {100, 150, 110, 145, 115, 140});
        // Choosing tool(0, 0) puts the layer into the picture, after which rgb sees green.
        tool(0, 0);
        assertEquals(0x00FF00, rgb(paint, 85, 110));
        assertEquals(0x00FF00, rgb(paint, 184, 189));
        assertEquals(0xFFFFFF, rgb(paint, 75, 195));
        assertEquals(0xFFFFFF, rgb(paint, 84, 150));
        tool(3, 1);
        // 120,150 was inside the merged block, so white there shows tool(3, 1) took the merge
        // back.
        assertEquals(0xFFFFFF, rgb(paint, 120, 150));
    }

    @Test
    public void j_vibrateTogglesButtonAndVibration() throws Exception
    {
        final Device device = DeviceFactory.getDevice();
        final int[] vibrations = new int[1];
        // Wraps the current Device in a Proxy that counts vibrate calls and passes every call on
        // to the real device; the finally block puts the real one back for later tests.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
            new Class[] {Device.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if (method.getName().equals("vibrate"))
                        vibrations[0]++;
                    return method.invoke(device, args);
                }
            }));
        try
        {
            FileCanvas files = fileScreen();
            // Row 221 is the Vibrate button: B4B4B4 while on, 787878 once tapped off, and while
            // off a pencil pick vibrates zero times.
            assertEquals(0xB4B4B4, rgb(files.getImage(), 120, 221));
            button(6, FileCanvas.class);
            assertEquals(0x787878, rgb(files.getImage(), 120, 221));
            back();
            // Resetting the counter makes only the tool(0, 0) pick count.
            vibrations[0] = 0;
            tool(0, 0);
            assertEquals(0, vibrations[0]);
            fileScreen();
            button(6, FileCanvas.class);
            assertEquals(0xB4B4B4, rgb(files.getImage(), 120, 221));
            back();
            vibrations[0] = 0;
            tool(0, 0);
            assertTrue(vibrations[0] > 0);
        }
        finally
        {
            DeviceFactory.setDevice(device);
        }
    }

    @Test
    public void k_helpScrollsClampedAndBackReturns() throws Exception
    {
        fileScreen();
        HelpCanvas help = (HelpCanvas) button(7, HelpCanvas.class);
        Image screen = Image.createImage(240, 320);
        // Dragging down 100 from the top shows white at row 50 while pressed; on release the
        // DCDCDC background is back there.
        pointer("pointerPressed", help, 100, 100);
        pointer("pointerDragged", help, 100, 200);
        help.paintTo(screen.getGraphics());
        assertEquals(0xFFFFFF, rgb(screen, 10, 50));
        pointer("pointerReleased", help, 100, 200);
        help.paintTo(screen.getGraphics());
        assertEquals(0xDCDCDC, rgb(screen, 10, 50));
        pointer("pointerPressed", help, 100, 250);
        // A 1000-pixel upward drag is clamped: the content ends between rows 279 and 281 instead
        // of scrolling further.
        pointer("pointerDragged", help, 100, -750);
        pointer("pointerReleased", help, 100, -750);
        help.paintTo(screen.getGraphics());
        assertEquals(0xDCDCDC, rgb(screen, 10, 279));
        assertEquals(0xFFFFFF, rgb(screen, 10, 281));
        // The tap at (210, 303) closes help and returns to the file screen.
        tap(help, 210, 303);
        await(FileCanvas.class);
        back();
    }

    @Test
    public void l_aboutShowsAndTapCloses() throws Exception
    {
        FileCanvas files = fileScreen();
        button(8, FileCanvas.class);
        // About draws over the file screen's image, white at 5,5; a tap at the centre closes it
        // and 969696 shows again.
        assertEquals(0xFFFFFF, rgb(files.getImage(), 5, 5));
        tap(files, 120, 160);
        assertEquals(0x969696, rgb(files.getImage(), 5, 5));
        back();
    }

    @Test
    public void m_exitEndsAndSettingsComeBack() throws Exception
    {
        // The colour put into box 5 here must come back after the restart: the line on row 100
        // then reads 00FFFF.
        pickColor(5, 20, 220, 220);
        MIDlet first = MIDletBridge.getCurrentMIDlet();
        fileScreen();
        // Exit sits at (39, 293); the wait ends once the current MIDlet is no longer a Midlet,
        // before restart.
        tap((Canvas) current(), 39, 293);
        waitFor(new Condition() {
            public boolean holds() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof Midlet);
            }
        });
        restart();
        assertNotSame(first, MIDletBridge.getCurrentMIDlet());
        clear();
        stroke(5, 100);
        assertEquals(0x00FFFF, rgb(paint, 120, 100));
        // The save folder root1/ chosen in g survives the exit, and the Open list reopens in
        // root1/.
        assertEquals("root1/", MIDPCanvas.getSaveDir(paint));
        fileScreen();
        List open = (List) button(1, FileList.class);
        select(open, "root1/", "small.png");
        backToFiles(open);
        back();
    }

    @Test
    public void n_layerFolderChosenSurvivesStartWithoutExit() throws Exception
    {
        fileScreen();
        List layers = (List) button(2, FileList.class);
        // The layer list reopens in root1/, where i left it, even after m's exit.
        enter(layers, "root1/", "pics/");
        select(layers, "root1/pics/", "foo.png");
        backToFiles(layers);
        back();
        fileScreen();
        // Restarting while the file screen shows, without Exit, still keeps root1/pics/ for the
        // layer list.
        restart();
        fileScreen();
        layers = (List) button(2, FileList.class);
        select(layers, "root1/pics/", "foo.png");
        backToFiles(layers);
        back();
    }
}
