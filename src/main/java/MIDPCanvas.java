/*
 * Implements a full-screen touch paint screen. A background thread runs a small state machine:
 * state 0 shows a splash, state 1 calls init, and state 2 polls the pressed, dragged and released
 * flags that the pointer callbacks set. In state 2 it handles taps on the palette and toolbox,
 * long presses, and strokes and shapes. Strokes are previewed on the GameCanvas buffer
 * (screenGraphics) and committed to canvasImage, with copies kept in undoImage and redoImage.
 * callBack receives command strings from the file, list, form and picker screens and mostly ends
 * by repainting and showing this canvas again. Saves run on separate threads; the loop watches
 * saving and savedFlags to draw a progress label, and input is ignored meanwhile.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class MIDPCanvas
  extends GameCanvas
  implements Runnable
{
  /**
   * Loop stage: 0 draws the splash, 1 runs init, 2 handles input. showNotify restarts the loop
   * only in stage 2.
   */
  private int state = 0;
  private Thread thread = null;
  /**
   * Condition of the run loop. stop, hideNotify and each switch to another screen clear it, and
   * the current thread then ends after its iteration.
   */
  private boolean running;
  /**
   * Milliseconds slept per loop pass. It starts at 2500 so the splash stays up, then becomes 1
   * once init has run.
   */
  private int frameDelay;
  /**
   * Each pointer callback sets exactly one of released, dragging and pressed to true and the other
   * two to false. The run loop reads them on its own thread.
   */
  private boolean released;
  private boolean dragging;
  private boolean pressed;
  private Display display;
  /**
   * Counts loop passes while pressed stays true; more than 200 passes counts as a long press.
   */
  private int holdCounter;
  private Midlet midlet;
  private int canvasHeight;
  private int canvasWidth;
  private boolean vibrateEnabled;
  private Graphics screenGraphics;
  private FileCanvas fileCanvas;
  private SaveAsForm saveAsForm;
  private AddDirForm addDirForm;
  private FileList dirList;
  /**
   * Folders for saving, opening and layers, persisted as settings[0], [1] and [2]. The value "/"
   * means no usable folder.
   */
  private String saveDir;
  private FileList openList;
  private String openDir;
  private FileList layerList;
  private String layerDir;
  private String[] settings;
  private HelpCanvas helpCanvas;
  /**
   * Name of the current picture in saveDir. While it is null, Save shows the save-as form instead
   * of saving directly.
   */
  private String fileName;
  
  /**
   * Pointer press position, used as the anchor for shapes and to test whether a drag began inside
   * the layer.
   */
  private int startX;
  private int startY;
  private int releaseX;
  private int releaseY;
  /**
   * prevX/prevY and curX/curY are the last two pointer positions; a pencil segment runs from prev
   * to cur.
   */
  private int prevX;
  private int curX;
  private int prevY;
  private int curY;
  /**
   * Top-left corner of the pending layer (pasteImage). dragDX/dragDY is the offset of the current
   * move drag from the press point.
   */
  private int pasteX;
  private int pasteY;
  private int dragDX;
  private int dragDY;
  private ColorPickerCanvas colorPickerCanvas;
  private BrushCanvas brushCanvas;
  private ToolBox toolBox;
  private ColorPallete colorPallete;
  /**
   * One-element array shared with the save tasks through getSavedFlags. The run loop treats
   * savedFlags[0] == true as a finished save.
   */
  private boolean[] savedFlags;
  private boolean saving;
  /**
   * Counts loop passes spent drawing the "Saving..." or "Saved" label.
   */
  private int savingTicks;
  /**
   * Tool codes. currentTool receives values from toolBox.getSelectedTool and is switched on with
   * these constants, so they must match the toolbox's numbering.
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
  public final int MOVE = 12;
  public final int CLEAR = 13;
  public final int FILE = 14;
  private int currentTool;
  /**
   * Pencil segments recorded during one stroke. On release they are replayed onto canvasImage and
   * then cleared.
   */
  private Vector lines;
  /**
   * Top-left corners of brush dabs or eraser squares recorded during one stroke, replayed and
   * cleared like lines.
   */
  private Vector points;
  /**
   * canvasImage holds the committed picture. undoImage is a copy taken before the last commit, and
   * redoImage is the picture as it was before the last undo.
   */
  private Image canvasImage;
  private Image undoImage;
  private Image redoImage;
  /**
   * Layer loaded from a file and waiting to be positioned; null when no layer is pending.
   */
  private Image pasteImage;
  
  /**
   * Whether a red outline is drawn around the pending layer. It is turned off before the layer is
   * merged so the outline is not baked into the picture.
   */
  private boolean showSelection;
  private Graphics canvasGraphics;
  private Graphics undoGraphics;
  private Graphics redoGraphics;
  
  /**
   * True from a press inside the drawing band until the release is handled. While it is true,
   * releases over the toolbox or palette are not treated as taps there.
   */
  private boolean drawing;
  
  public MIDPCanvas(Midlet midlet, Display display)
  {
    // true asks GameCanvas to suppress the game-key events.
    super(true);
    this.midlet = midlet;
    this.display = display;
    
    setFullScreenMode(true);
    
    screenGraphics = getGraphics();
    
    state = 0;
    running = true;
    released = false;
    pressed = false;
    dragging = false;
    
    drawing = false;
    
    holdCounter = 0;
    vibrateEnabled = true;
    
    lines = new Vector(256);
    points = new Vector(256);
    
    dragDX = 0;
    dragDY = 0;
    
    pasteX = 0;
    pasteY = 0;
    
    savedFlags = new boolean[1];
    savedFlags[0] = false;
    
    showSelection = false;
    
    saving = false;
    savingTicks = 0;
    
    frameDelay = 2500;
    
    // The loop starts before init has run. Fields such as colorPallete, toolBox and the images
    // stay null until state 1 calls init.
    thread = new Thread(this);
    thread.setPriority(Thread.MAX_PRIORITY);
    thread.start();
  }
  
  public void init() throws IOException
  {
    // Default folders, used when no settings have been stored yet.
    settings = new String[3];
    settings[0] = "/";
    settings[1] = "/";
    settings[2] = "/";
    colorPallete = new ColorPallete(this, 0, 0);
    // Fills the palette colors and settings from the store. When nothing is found, these defaults
    // are written so later overwrites have a record to replace.
    boolean found = RecordManager.getSettings("bpplus", colorPallete.getColorBoxes(), settings);
    if (!found) {
      RecordManager.recordSettings("bpplus", colorPallete.getColorBoxes(), settings);
    }
    saveDir = settings[0];
    openDir = settings[1];
    layerDir = settings[2];
    // A stored folder that no longer exists falls back to "/", which the save commands treat as
    // "no folder chosen".
    if (!RecordManager.dirExists(saveDir)) {
      saveDir = "/";
    }
    if (!RecordManager.dirExists(openDir)) {
      openDir = "/";
    }
    if (!RecordManager.dirExists(layerDir)) {
      layerDir = "/";
    }
    // The toolbox is created with its top at the screen bottom and then moved up by its own
    // height, so it sits flush with the bottom edge.
    toolBox = new ToolBox(this, 0, getHeight());
    toolBox.translateY(-toolBox.getHeight());
    currentTool = PENCIL;
    canvasWidth = getWidth();
    canvasHeight = getHeight();
    
    canvasImage = Image.createImage(getWidth(), getHeight());
    canvasGraphics = canvasImage.getGraphics();
    canvasGraphics.setColor(255, 255, 255);
    canvasGraphics.fillRect(0, 0, getWidth(), getHeight());
    
    screenGraphics.drawImage(canvasImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    
    // Undo and redo start white so that undo before any drawing yields a blank page.
    undoImage = Image.createImage(getWidth(), getHeight());
    undoGraphics = undoImage.getGraphics();
    undoGraphics.setColor(255, 255, 255);
    undoGraphics.fillRect(0, 0, getWidth(), getHeight());
    
    redoImage = Image.createImage(getWidth(), getHeight());
    redoGraphics = redoImage.getGraphics();
    redoGraphics.setColor(255, 255, 255);
    redoGraphics.fillRect(0, 0, getWidth(), getHeight());
    
    
    colorPickerCanvas = new ColorPickerCanvas(this);
    brushCanvas = new BrushCanvas(this);
    fileCanvas = new FileCanvas(this);
    saveAsForm = new SaveAsForm(this, display);
    addDirForm = new AddDirForm(this, display);
    helpCanvas = new HelpCanvas(this, display);
    fileName = null;
  }
  
  public String getFileName()
  {
    return fileName;
  }
  
  public Image getImage()
  {
    return canvasImage;
  }
  
  /**
   * Handles commands from the other screens. Commands that show a different screen return early.
   * All others fall through to the repaint at the end, which redraws the canvas, any pending layer
   * with its red outline, the palette and the toolbox, then makes this canvas current. Pointer
   * flags are cleared first so a press from before the screen change is not handled on return.
   */
  public void callBack(String command)
  {
    dragging = false;
    released = false;
    pressed = false;
    if (vibrateEnabled) {
      display.vibrate(40);
    }
    // A pending layer is dropped here unless the move tool is still on it, as after the color
    // picker, so it can still be moved and merged. Only layerListOpen loads a new one.
    if (currentTool != MOVE) {
      pasteImage = null;
    }
    if (command.equals("colorPickerCanvasOK"))
    {
      // The picked RGB values replace the selected palette box; the full repaint below follows as
      // well.
      colorPallete.getSelectedColorBox().setRed(colorPickerCanvas.getRed());
      colorPallete.getSelectedColorBox().setGreen(colorPickerCanvas.getGreen());
      colorPallete.getSelectedColorBox().setBlue(colorPickerCanvas.getBlue());
      colorPallete.paint(screenGraphics);
      flushGraphics(0, colorPallete.getY(), getWidth(), colorPallete.getHeight());
    }
    else if (command.equals("fileCanvasNew"))
    {
      // A new picture is white in both the canvas and the undo copy, so undo cannot bring back the
      // old picture.
      fileName = null;
      screenGraphics.setColor(255, 255, 255);
      screenGraphics.fillRect(0, 0, getWidth(), getHeight());
      
      canvasGraphics.setColor(255, 255, 255);
      canvasGraphics.fillRect(0, 0, getWidth(), getHeight());
      screenGraphics.drawImage(canvasImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      
      undoGraphics.drawImage(canvasImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      // Replaces the FILE selection that led to the file screen with the tool given by
      // setToLastTool.
      currentTool = toolBox.setToLastTool();
    }
    else if (command.equals("fileCanvasOpen"))
    {
      openList = new FileList(this, "open", openDir, true);
      openList.populateList();
      display.setCurrent(openList);
      return;
    }
    // When command is openListOpen, openFile runs once in this condition and its result stays in
    // img. A null result takes this branch, and a non-null one takes the next branch, which reuses
    // img. For other commands the && short-circuits, so no file is read.
    Image img = null;
    // A file that cannot be decoded leaves the canvas and its file name as they were, as the
    // layer path does.
    if (command.equals("openListOpen") && (img = RecordManager.openFile(openList.getCurrentDir() + openList.getFileName())) == null)
    {
      openDir = openList.getCurrentDir();
      currentTool = toolBox.setToLastTool();
    }
    else if (command.equals("openListOpen"))
    {
      screenGraphics.setColor(255, 255, 255);
      screenGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
      canvasGraphics.setColor(255, 255, 255);
      canvasGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
      
      openDir = openList.getCurrentDir();
      fileName = openList.getFileName();
      // An image at least as large as the canvas is drawn from the top-left corner and cropped. A
      // smaller one is centered.
      if (img.getWidth() >= canvasWidth && img.getHeight() >= canvasHeight) {
        canvasGraphics.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);
      } else {
        // Example: with a 240x320 canvas, a 100x80 image is centered at (120,160), so its top-left
        // is (70,120).
        canvasGraphics.drawImage(img, canvasWidth / 2, canvasHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
      }
      // The opened picture also becomes the undo state, so undo does not restore the previous
      // picture.
      undoGraphics.drawImage(canvasImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      if (vibrateEnabled) {
        display.vibrate(500);
      }
      // The name is kept only when the file came from the save folder. Otherwise fileName is null
      // and the next Save asks for a name.
      if (!openDir.equals(saveDir)) {
        fileName = null;
      }
      currentTool = toolBox.setToLastTool();
    }
    else if (command.equals("openListBack"))
    {
      openDir = openList.getCurrentDir();
      display.setCurrent(fileCanvas);
      return;
    }
    if (command.equals("fileCanvasLayer"))
    {
      layerList = new FileList(this, "layer", layerDir, true);
      layerList.populateList();
      display.setCurrent(layerList);
      return;
    }
    if (command.equals("layerListOpen"))
    {
      pasteImage = null;
      
      layerDir = layerList.getCurrentDir();
      String layerName = layerList.getFileName();
      
      // When the file cannot be read, pasteImage stays null. No layer is shown and the tool is
      // left as it was.
      pasteImage = RecordManager.openFile(layerDir + layerName);
      if (pasteImage != null)
      {
        if (vibrateEnabled) {
          display.vibrate(500);
        }
        if ((pasteImage.getWidth() >= canvasWidth) && (pasteImage.getHeight() >= canvasHeight))
        {
          pasteX = 0;
          pasteY = 0;
        }
        else
        {
          // A layer smaller than the canvas in either direction is centered on both axes. Example:
          // a 300x100 layer on a 240x320 canvas gives pasteX = (240-300)/2 = -30 and pasteY =
          // (320-100)/2 = 110.
          pasteX = ((canvasWidth - pasteImage.getWidth()) / 2);
          pasteY = ((canvasHeight - pasteImage.getHeight()) / 2);
        }
        // Clears the offset left by an earlier move so the new layer starts exactly at
        // pasteX/pasteY.
        dragDX = 0;
        dragDY = 0;
        // The move tool is chosen so the next drag positions the layer.
        currentTool = MOVE;
        toolBox.setTool(MOVE);
        showSelection = true;
      }
    }
    else if (command.equals("layerListBack"))
    {
      layerDir = layerList.getCurrentDir();
      display.setCurrent(fileCanvas);
      return;
    }
    if (command.equals("fileCanvasFileList"))
    {
      dirList = new FileList(this, "dir", saveDir, false);
      dirList.populateList();
      display.setCurrent(dirList);
      return;
    }
    if (command.equals("fileCanvasSave"))
    {
      // "/" is the fallback value from init, so saving needs a folder chosen from the directory
      // list first.
      if (saveDir.equals("/"))
      {
        Alert alert = new Alert("No Save Folder", "Please choose a save folder.", null, AlertType.ERROR);
        // The alert stays until it is dismissed.
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert, fileCanvas);
        return;
      }
      if (fileName == null)
      {
        saveAsForm.showNotify();
        saveAsForm.setSaveDir(saveDir);
        display.setCurrent(saveAsForm);
        return;
      }
      else
      {
        // The done flag is reset before the task starts, so a stale true cannot end the new
        // progress display at once. While saving is true, the run loop ignores input.
        savedFlags[0] = false;
        saving = true;
        savingTicks = 0;
        new Thread(new SaveNewFileTask(this)).start();
        currentTool = toolBox.setToLastTool();
      }
    }
    else if (command.equals("fileCanvasSaveAs"))
    {
      if (saveDir.equals("/"))
      {
        Alert alert = new Alert("No Save Folder", "Please choose a save folder.", null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert, fileCanvas);
        return;
      }
      saveAsForm.showNotify();
      saveAsForm.setSaveDir(saveDir);
      display.setCurrent(saveAsForm);
      return;
    }
    else if (command.equals("fileCanvasHelp"))
    {
      display.setCurrent(helpCanvas);
      return;
    }
    if (command.equals("fileCanvasVibrate"))
    {
      vibrateEnabled = (!vibrateEnabled);
      currentTool = toolBox.setToLastTool();
      return;
    }
    else if (command.equals("emailFormBack"))
    {
      display.setCurrent(fileCanvas);
      return;
    }
    if (command.equals("helpCanvasBack"))
    {
      display.setCurrent(fileCanvas);
      return;
    }
    if (command.equals("fileCanvasExit"))
    {
      settings[0] = saveDir;
      settings[1] = openDir;
      settings[2] = layerDir;
      
      RecordManager.overwriteSettings("bpplus", colorPallete.getColorBoxes(), settings);
      midlet.exitApp();
    }
    else if (command.equals("fileCanvasBack"))
    {
      currentTool = toolBox.setToLastTool();
    }
    else if (command.equals("saveAsFormSave"))
    {
      // The name entered in the form plus ".png" becomes fileName, so a later Save goes straight
      // to the save task.
      savedFlags[0] = false;
      saving = true;
      savingTicks = 0;
      new Thread(new SaveOverwriteTask(this)).start();
      fileName = saveAsForm.fileName() + ".png";
      currentTool = toolBox.setToLastTool();
    }
    else if (command.equals("saveAsFormBack"))
    {
      display.setCurrent(fileCanvas);
      return;
    }
    if (command.equals("dirListSelect"))
    {
      // The chosen folder becomes the save folder. As for opening, the current name is kept only
      // if that folder is also the open folder.
      saveDir = dirList.getCurrentDir();
      if (!saveDir.equals(openDir)) {
        fileName = null;
      }
      display.setCurrent(fileCanvas);
      return;
    }
    if (command.equals("dirListAddFolder"))
    {
      // The list's current folder becomes saveDir before the form opens, and the form is given it
      // as the place for the new folder.
      saveDir = dirList.getCurrentDir();
      addDirForm.showNotify();
      addDirForm.setSaveDir(saveDir);
      display.setCurrent(addDirForm);
      return;
    }
    if (command.equals("addDirFormAdd"))
    {
      // The new folder is added to the directory list, and that list is shown again.
      dirList.add(addDirForm.dirName(), true);
      display.setCurrent(dirList);
      return;
    }
    else if (command.equals("addDirFormBack"))
    {
      display.setCurrent(dirList);
      return;
    }
    if (command.equals("brushCanvasOK"))
    {
      toolBox.setBrush(brushCanvas.getBrush());
      currentTool = toolBox.getSelectedTool();
    }
    screenGraphics.drawImage(canvasImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    if (pasteImage != null)
    {
      screenGraphics.drawImage(pasteImage, pasteX, pasteY, Graphics.TOP | Graphics.LEFT);
      screenGraphics.setColor(255, 0, 0);
      screenGraphics.drawRect(pasteX - 1, pasteY - 1, pasteImage.getWidth() + 1, pasteImage.getHeight() + 1);
    }
    colorPallete.paint(screenGraphics);
    toolBox.paint(screenGraphics);
    flushGraphics(0, 0, canvasWidth, canvasHeight);
    display.setCurrent(this);
  }
  
  /**
   * Restarts the loop only once init has run. running is set before start so the new thread does
   * not exit immediately.
   */
  protected void showNotify()
  {
    if (state == 2)
    {
      thread = new Thread(this);
      thread.setPriority(Thread.MAX_PRIORITY);
      running = true;
      thread.start();
    }
  }
  
  /**
   * stop persists settings and clears running, so the loop thread ends after its current pass.
   */
  protected void hideNotify()
  {
    stop();
    running = false;
    thread = null;
  }
  
  /**
   * Each pass does the work for the current state, then the save-progress display, then sleeps
   * frameDelay milliseconds. In state 2 a release is handled before a press, and a press before a
   * drag.
   */
  public void run()
  {
    while (running)
    {
      Font font;
      switch (state)
      {
      // Exceptions are swallowed so a missing splash image still moves the loop on to init.
      case 0: 
        try
        {
          Image img = Image.createImage("/images/navigation/title.png");
          screenGraphics.drawImage(img, getWidth() / 2, 50, Graphics.TOP | Graphics.HCENTER);
          screenGraphics.setColor(0, 0, 0);
          
          font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
          screenGraphics.setFont(font);
          
          // Text lines are stacked one font height apart, starting 100 pixels below the title
          // image's height.
          int ypos = img.getHeight() + 100;
          screenGraphics.drawString("Version 1.1", getWidth() / 2, ypos, Graphics.TOP | Graphics.HCENTER);
          ypos += font.getHeight();
          screenGraphics.drawString("Example Apps", getWidth() / 2, ypos, Graphics.TOP | Graphics.HCENTER);
          ypos += font.getHeight();
          screenGraphics.drawString("Copyright 2009", getWidth() / 2, ypos, Graphics.TOP | Graphics.HCENTER);
          ypos += font.getHeight();
          screenGraphics.drawString("All Rights Reserved.", getWidth() / 2, ypos, Graphics.TOP | Graphics.HCENTER);
          ypos += 45;
          Image bannerLogo = Image.createImage("/images/navigation/banner_logo.gif");
          screenGraphics.drawImage(bannerLogo, getWidth() / 2, ypos, Graphics.HCENTER | Graphics.VCENTER);
          flushGraphics();
        }
        catch (Exception ex) {}
        state = 1;
        break;
      case 1: 
        try
        {
          // Any exception from init is ignored and the loop still moves to state 2.
          init();
        }
        catch (Exception ex) {}
        colorPallete.paint(screenGraphics);
        toolBox.paint(screenGraphics);
        flushGraphics();
        // From here on the loop polls with a 1 ms sleep.
        frameDelay = 1;
        state = 2;
        break;
      case 2: 
        if ((released) && (!saving))
        {
          // A release at or below the toolbox top counts as a toolbox tap, unless a stroke is in
          // progress.
          if ((releaseY >= toolBox.getY()) && (!drawing))
          {
            if (vibrateEnabled) {
              display.vibrate(50);
            }
            if (toolBox.isUndoReleased(releaseX, releaseY))
            {
              // Undo: the current canvas goes to redoImage and undoImage goes to the canvas.
              // undoImage itself is unchanged, so undo and redo swap between the two states.
              screenGraphics.drawImage(undoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
              redoGraphics.drawImage(canvasImage, 0, 0, Graphics.TOP | Graphics.LEFT);
              canvasGraphics.drawImage(undoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
              colorPallete.paint(screenGraphics);
              toolBox.paint(screenGraphics);
              flushGraphics();
            }
            else if (toolBox.isRedoReleased(releaseX, releaseY))
            {
              screenGraphics.drawImage(redoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
              canvasGraphics.drawImage(redoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
              colorPallete.paint(screenGraphics);
              toolBox.paint(screenGraphics);
              flushGraphics();
            }
            else if (toolBox.isArrowButtonReleased(releaseX, releaseY))
            {
              if (toolBox.getY() < getHeight() - toolBox.getBoxesHeight())
              {
                while (toolBox.getY() + (toolBox.getHeight() - toolBox.getBoxesHeight()) < getHeight())
                {
                  toolBox.translateY(15);
                  
                  screenGraphics.drawImage(canvasImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                  if (currentTool == MOVE) {
                    paintTo(screenGraphics);
                  }
                  colorPallete.paint(screenGraphics);
                  toolBox.paint(screenGraphics);
                  flushGraphics();
                  try
                  {
                    Thread.sleep(20L);
                  }
                  catch (Exception ex) {}
                }
              }
              else
              {
                while (toolBox.getY() + (toolBox.getHeight() - toolBox.getBoxesHeight()) > getHeight() - toolBox.getBoxesHeight())
                {
                  toolBox.translateY(-15);
                  
                  screenGraphics.drawImage(canvasImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                  if (currentTool == MOVE) {
                    paintTo(screenGraphics);
                  }
                  colorPallete.paint(screenGraphics);
                  toolBox.paint(screenGraphics);
                  flushGraphics();
                  try
                  {
                    Thread.sleep(20L);
                  }
                  catch (Exception ex) {}
                }
              }
            }
            else if ((toolBox.isReleased(releaseX, releaseY)) && (!toolBox.fillReleased()))
            {
              if (pasteImage != null)
              {
                showSelection = false;
                currentTool = MOVE;
                
                undoGraphics.drawImage(canvasImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                paintTo(canvasGraphics);
                
                screenGraphics.drawImage(canvasImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                colorPallete.paint(screenGraphics);
                toolBox.paint(screenGraphics);
                flushGraphics();
                
                drawing = false;
                pasteImage = null;
                
                toolBox.undoRedoReset();
              }
              currentTool = toolBox.getSelectedTool();
            }
            // The FILE tool stops the loop and slides the file screen in with a Transition,
            // flushing each step, before showing it.
            if (currentTool == toolBox.FILE)
            {
              running = false;
              stop();
              Transition slide = new Transition(screenGraphics, fileCanvas.getImage(), getWidth(), 0, -40);
              while (slide.isTransitioning())
              {
                slide.step();
                flushGraphics();
              }
              display.setCurrent(fileCanvas);
            }
            else
            {
              toolBox.paint(screenGraphics);
              flushGraphics(0, toolBox.getY(), getWidth(), toolBox.getHeight());
            }
          }
          else if ((releaseY >= colorPallete.getY()) && (releaseY <= colorPallete.getY() + colorPallete.getHeight()) && (!drawing))
          {
            if (vibrateEnabled) {
              display.vibrate(50);
            }
            if (colorPallete.isReleased(releaseX, releaseY))
            {
              colorPallete.paint(screenGraphics);
              flushGraphics(0, colorPallete.getY(), getWidth(), colorPallete.getHeight());
            }
            else if (colorPallete.isArrowButtonReleased(releaseX, releaseY))
            {
              // Slides the palette up in 12-pixel steps until it is above -getBoxesHeight, or back
              // down until y reaches 0. Example with boxes 30 high: 0, -12, -24, -36 going up;
              // -36, -24, -12, 0 coming back.
              if (colorPallete.getY() > -colorPallete.getBoxesHeight())
              {
                while (colorPallete.getY() > -colorPallete.getBoxesHeight())
                {
                  colorPallete.translateY(-12);
                  
                  screenGraphics.drawImage(canvasImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                  if (currentTool == MOVE) {
                    paintTo(screenGraphics);
                  }
                  colorPallete.paint(screenGraphics);
                  toolBox.paint(screenGraphics);
                  flushGraphics();
                  try
                  {
                    Thread.sleep(20L);
                  }
                  catch (Exception ex) {}
                }
              }
              else
              {
                while (colorPallete.getY() < 0)
                {
                  colorPallete.translateY(12);
                  
                  screenGraphics.drawImage(canvasImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                  if (currentTool == MOVE) {
                    paintTo(screenGraphics);
                  }
                  colorPallete.paint(screenGraphics);
                  toolBox.paint(screenGraphics);
                  flushGraphics();
                  try
                  {
                    Thread.sleep(20L);
                  }
                  catch (Exception ex) {}
                }
              }
            }
          }
          else if (currentTool != MOVE)
          {
            undoGraphics.drawImage(canvasImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            paintTo(canvasGraphics);
            if (currentTool == PENCIL) {
              lines.removeAllElements();
            }
            if ((currentTool == BRUSH) || (currentTool == ERASER)) {
              points.removeAllElements();
            }
            if (currentTool == FILL)
            {
              // For FILL, only the band between palette and toolbox is refreshed from canvasImage.
              screenGraphics.drawImage(canvasImage, 0, 0, Graphics.TOP | Graphics.LEFT);
              flushGraphics(0, colorPallete.getY() + colorPallete.getHeight() - 5, getWidth(), toolBox.getY() + 5 - (colorPallete.getY() + colorPallete.getHeight() - 5));
            }
            drawing = false;
            // undoRedoReset reports whether the toolbox needs repainting.
            if (toolBox.undoRedoReset())
            {
              toolBox.paint(screenGraphics);
              flushGraphics(0, toolBox.getY(), getWidth(), toolBox.getHeight());
            }
          }
          else
          {
            // In MOVE mode, pointerReleased has already added the drag offset to pasteX/pasteY.
            // The layer stays pending until a tool is tapped.
            drawing = false;
          }
          // Cleared once the release is handled (paintTo reads it above), so each release is
          // handled exactly once, and one that comes while an iteration is busy repainting waits
          // for the next instead of being lost.
          released = false;
        }
        else if ((pressed) && (!saving))
        {
          // Drawing starts only for presses strictly between the palette's bottom and the
          // toolbox's top.
          if ((startY > colorPallete.getY() + colorPallete.getHeight()) && (startY < toolBox.getY()))
          {
            drawing = true;
            if ((currentTool == PENCIL) || (currentTool == ERASER))
            {
              if (currentTool == PENCIL) {
                // A zero-length line marks the press point, so a tap without dragging still leaves
                // a dot.
                lines.addElement(new Line(startX, startY, startX, startY));
              }
              if (currentTool == ERASER) {
                // Eraser squares are stored by their top-left, 5 pixels up and left of the
                // pointer, to center the 10x10 square.
                points.addElement(new Point(startX - 5, startY - 5));
              }
              paintTo(screenGraphics);
              flushGraphics(0, colorPallete.getY() + colorPallete.getHeight() - 5, getWidth(), toolBox.getY() + 5 - (colorPallete.getY() + colorPallete.getHeight() - 5));
            }
          }
          holdCounter += 1;
          // a long press on the palette or the toolbox opens the color picker or the tool's settings
          if ((holdCounter > 200) && (!drawing))
          {
            if (vibrateEnabled) {
              display.vibrate(50);
            }
            holdCounter = 0;
            pressed = false;
            // Only presses over the palette's boxes rows (getBoxesHeight, not the full height)
            // open the color picker. The picker starts from the selected box's color.
            if ((startY >= colorPallete.getY()) && (startY <= colorPallete.getY() + colorPallete.getBoxesHeight()))
            {
              if (colorPallete.isPressed(startX, startY))
              {
                colorPickerCanvas.setColor(colorPallete.getSelectedColorBox().getRed(), colorPallete.getSelectedColorBox().getGreen(), colorPallete.getSelectedColorBox().getBlue());
                
                running = false;
                stop();
                Transition slide = new Transition(screenGraphics, colorPickerCanvas.getImage(), getWidth(), 0, -40);
                while (slide.isTransitioning())
                {
                  slide.step();
                  flushGraphics();
                }
                display.setCurrent(colorPickerCanvas);
              }
            }
            else if (startY > toolBox.getY())
            {
              // A long press on a tool selects it. BRUSH opens the brush settings screen, and
              // CLEAR wipes the picture.
              if (toolBox.isPressed(startX, startY))
              {
                currentTool = toolBox.getSelectedTool();
                if (currentTool == toolBox.BRUSH)
                {
                  running = false;
                  stop();
                  Transition slide = new Transition(screenGraphics, brushCanvas.getImage(), getWidth(), 0, -40);
                  while (slide.isTransitioning())
                  {
                    slide.step();
                    flushGraphics();
                  }
                  display.setCurrent(brushCanvas);
                }
                else if (currentTool == toolBox.CLEAR)
                {
                  // The old picture goes to undoImage before clearing, so a clear can be undone.
                  undoGraphics.drawImage(canvasImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                  screenGraphics.setColor(255, 255, 255);
                  screenGraphics.fillRect(0, 0, getWidth(), getHeight());
                  
                  canvasGraphics.setColor(255, 255, 255);
                  canvasGraphics.fillRect(0, 0, getWidth(), getHeight());
                  
                  colorPallete.paint(screenGraphics);
                  toolBox.paint(screenGraphics);
                  flushGraphics();
                  currentTool = toolBox.setToLastTool();
                  if (toolBox.undoRedoReset())
                  {
                    toolBox.paint(screenGraphics);
                    flushGraphics(0, toolBox.getY(), getWidth(), toolBox.getHeight());
                  }
                }
                else
                {
                  toolBox.paint(screenGraphics);
                  flushGraphics(0, toolBox.getY(), getWidth(), toolBox.getHeight());
                }
              }
            }
          }
        }
        else if ((dragging) && (!saving)) {
          switch (currentTool)
          {
          // MOVE redraws the whole screen each pass, with the layer shifted by dragDX/dragDY.
          case MOVE: 
            screenGraphics.drawImage(canvasImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            paintTo(screenGraphics);
            
            colorPallete.paint(screenGraphics);
            toolBox.paint(screenGraphics);
            flushGraphics();
            break;
          // These tools need nothing here, because pointerDragged draws their previews as points
          // arrive.
          case PENCIL: 
          case BRUSH: 
          case FILL: 
          case ERASER: 
            break;
          // Shape tools redraw the committed canvas and then the shape from the press point to the
          // pointer, flushing only the drawing band. Example: palette at y 0 and 40 high, toolbox
          // at y 250, gives a band from y 35 that is 250 + 5 - 35 = 220 high.
          default: 
            screenGraphics.drawImage(canvasImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            paintTo(screenGraphics);
            colorPallete.paint(screenGraphics);
            toolBox.paint(screenGraphics);
            
            flushGraphics(0, colorPallete.getY() + colorPallete.getHeight() - 5, getWidth(), toolBox.getY() + 5 - (colorPallete.getY() + colorPallete.getHeight() - 5));
          }
        }
        break;
      }
      // A release that comes while saving is dropped. pressed stays true until release, which is
      // what lets holdCounter measure a long press.
      if (saving) {
        released = false;
      }
      // Progress display while a save runs. "Saving..." is drawn for at most 500 passes. Once
      // savedFlags[0] is true, "Saved" is shown until savingTicks reaches 1000, then the screen is
      // repainted and saving ends. savingTicks is not reset between the two phases. Example: a
      // save that finishes after 300 passes leaves "Saved" up for 700 more.
      if (saving)
      {
        String label;
        if (savedFlags[0])
        {
          if (savingTicks < 1000)
          {
            font = screenGraphics.getFont();
            label = "Saved";
            screenGraphics.setColor(255, 255, 255);
            screenGraphics.fillRect(4, colorPallete.getY() + colorPallete.getHeight() + 5, font.stringWidth(label) + 15 + 4, font.getHeight());
            screenGraphics.setColor(255, 0, 0);
            screenGraphics.drawString(label, 4, colorPallete.getY() + colorPallete.getHeight() + 5, Graphics.TOP | Graphics.LEFT);
            flushGraphics(0, colorPallete.getY() + colorPallete.getHeight() - 5, getWidth(), toolBox.getY() + 5 - (colorPallete.getY() + colorPallete.getHeight() - 5));
            savingTicks += 1;
          }
          else
          {
            if (vibrateEnabled) {
              display.vibrate(500);
            }
            // Clearing saving here is the only place in this code where saving ends and input
            // handling resumes.
            savedFlags[0] = false;
            saving = false;
            savingTicks = 0;
            screenGraphics.drawImage(canvasImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            paintTo(screenGraphics);
            colorPallete.paint(screenGraphics);
            toolBox.paint(screenGraphics);
            flushGraphics();
          }
        }
        else if (savingTicks < 500)
        {
          font = screenGraphics.getFont();
          label = "Saving...";
          screenGraphics.setColor(255, 255, 255);
          screenGraphics.fillRect(4, colorPallete.getY() + colorPallete.getHeight() + 5, font.stringWidth(label) + 4, font.getHeight());
          screenGraphics.setColor(255, 0, 0);
          screenGraphics.drawString(label, 4, colorPallete.getY() + colorPallete.getHeight() + 5, Graphics.TOP | Graphics.LEFT);
          flushGraphics(0, colorPallete.getY() + colorPallete.getHeight() - 5, getWidth(), toolBox.getY() + 5 - (colorPallete.getY() + colorPallete.getHeight() - 5));
          savingTicks += 1;
        }
      }
      try
      {
        Thread.sleep(frameDelay);
      }
      catch (InterruptedException ex)
      {
        ex.printStackTrace();
      }
    }
  }
  
  /**
   * Saves the save, open and layer folders and ends the run loop.
   */
  public void stop()
  {
    settings[0] = saveDir;
    settings[1] = openDir;
    settings[2] = layerDir;
    
    RecordManager.overwriteSettings("bpplus", colorPallete.getColorBoxes(), settings);
    
    running = false;
  }
  
  /**
   * Starts a fresh loop thread. state is unchanged, so the loop continues in whatever state it was
   * left.
   */
  public void resume()
  {
    running = true;
    thread = new Thread(this);
    thread.setPriority(Thread.MAX_PRIORITY);
    thread.start();
  }
  
  /**
   * g is the screen buffer for a preview or the canvas image to commit onto. With released false,
   * only the latest segment or dab is drawn. With released true, the whole recorded stroke is
   * replayed.
   */
  public void paintTo(Graphics g)
  {
    // The selected palette color is set for every tool. ERASER and the MOVE outline then set their
    // own colors.
    g.setColor(colorPallete.getSelectedColorBox().getRed(), colorPallete.getSelectedColorBox().getGreen(), colorPallete.getSelectedColorBox().getBlue());
    switch (currentTool)
    {
    case PENCIL: 
      if (released) {
        for (int i = 0; i < lines.size(); i++)
        {
          Line l = (Line)lines.elementAt(i);
          g.drawLine(l.getX1(), l.getY1(), l.getX2(), l.getY2());
        }
      } else {
        g.drawLine(prevX, prevY, curX, curY);
      }
      break;
    case BRUSH: 
      if (released) {
        for (int i = 0; i < points.size(); i++)
        {
          Point p = (Point)points.elementAt(i);
          toolBox.getBrush().paintBrush(g, p.getX(), p.getY());
        }
      } else {
        // The dab is centered on the pointer and always drawn to screenGraphics, whatever g is.
        // Example: an 8x8 brush at (50,60) paints at (46,56).
        toolBox.getBrush().paintBrush(screenGraphics, curX - toolBox.getBrush().getBrushWidth() / 2, curY - toolBox.getBrush().getBrushHeight() / 2);
      }
      break;
    case LINE: 
      g.drawLine(startX, startY, curX, curY);
      break;
    case ARC: 
      // The bounding box's width and height are the raw differences from the press point, so they
      // are negative when dragging up or left. The arc spans 0 to 30 degrees.
      g.drawArc(startX, startY, curX - startX, curY - startY, 0, 30);
      break;
    case ELIPSE: 
      // The box is normalised to its top-left corner. A round rect whose arc sizes equal its own
      // width and height is drawn as an ellipse.
      int x = startX;
      int y = startY;
      if (startX > curX) {
        x = curX;
      }
      if (startY > curY) {
        y = curY;
      }
      if (toolBox.fill()) {
        g.fillRoundRect(x, y, Math.abs(curX - startX), Math.abs(curY - startY), Math.abs(curX - startX), Math.abs(curY - startY));
      } else {
        g.drawRoundRect(x, y, Math.abs(curX - startX), Math.abs(curY - startY), Math.abs(curX - startX), Math.abs(curY - startY));
      }
      break;
    case CIRCLE: 
      // The side is the smaller extent, and the square grows from the press point toward the
      // pointer. Example: press (100,100), pointer (60,130): side = min(40,30) = 30, x = 100 - 30
      // = 70, y = 100.
      x = startX;
      y = startY;
      if (startX > curX) {
        x = curX;
      }
      if (startY > curY) {
        y = curY;
      }
      int smallestSide = Math.min(Math.abs(curX - startX), Math.abs(curY - startY));
      if (curX < startX) {
        x = startX - smallestSide;
      }
      if (curY < startY) {
        y = startY - smallestSide;
      }
      if (toolBox.fill()) {
        g.fillRoundRect(x, y, smallestSide, smallestSide, smallestSide, smallestSide);
      } else {
        g.drawRoundRect(x, y, smallestSide, smallestSide, smallestSide, smallestSide);
      }
      break;
    case RECTANGLE: 
      x = startX;
      y = startY;
      if (curX < startX) {
        x = curX;
      }
      if (curY < startY) {
        y = curY;
      }
      if (toolBox.fill()) {
        g.fillRect(x, y, Math.abs(curX - startX), Math.abs(curY - startY));
      } else {
        g.drawRect(x, y, Math.abs(curX - startX), Math.abs(curY - startY));
      }
      break;
    case SQUARE: 
      x = startX;
      y = startY;
      if (curX < startX) {
        x = curX;
      }
      if (curY < startY) {
        y = curY;
      }
      smallestSide = Math.min(Math.abs(curX - startX), Math.abs(curY - startY));
      if (curX < startX) {
        x = startX - smallestSide;
      }
      if (curY < startY) {
        y = startY - smallestSide;
      }
      if (toolBox.fill()) {
        g.fillRect(x, y, smallestSide, smallestSide);
      } else {
        g.drawRect(x, y, smallestSide, smallestSide);
      }
      break;
    case ROUNDED_RECTANGLE: 
      x = startX;
      y = startY;
      if (startX > curX) {
        x = curX;
      }
      if (startY > curY) {
        y = curY;
      }
      if (toolBox.fill()) {
        // Rounded shapes use a fixed 30-pixel corner arc whatever their size.
        g.fillRoundRect(x, y, Math.abs(curX - startX), Math.abs(curY - startY), 30, 30);
      } else {
        g.drawRoundRect(x, y, Math.abs(curX - startX), Math.abs(curY - startY), 30, 30);
      }
      break;
    case ROUNDED_SQUARE: 
      x = startX;
      y = startY;
      if (startX > curX) {
        x = curX;
      }
      if (startY > curY) {
        y = curY;
      }
      smallestSide = Math.min(Math.abs(curX - startX), Math.abs(curY - startY));
      if (curX < startX) {
        x = startX - smallestSide;
      }
      if (curY < startY) {
        y = startY - smallestSide;
      }
      if (toolBox.fill()) {
        g.fillRoundRect(x, y, smallestSide, smallestSide, 30, 30);
      } else {
        g.drawRoundRect(x, y, smallestSide, smallestSide, 30, 30);
      }
      break;
    case ERASER: 
      // The eraser paints the white that the canvas is cleared to.
      g.setColor(255, 255, 255);
      if (released) {
        for (int i = 0; i < points.size(); i++)
        {
          Point p = (Point)points.elementAt(i);
          // Each stored point is the top-left of a 10x10 square.
          g.fillRect(p.getX(), p.getY(), 10, 10);
        }
      } else {
        g.fillRect(curX - 5, curY - 5, 10, 10);
      }
      break;
    case MOVE: 
      // The offset applies only while a drag that began strictly inside the layer is in progress.
      // Otherwise the layer is drawn at its stored position.
      if ((drawing) && (startX > pasteX) && (startX < pasteX + pasteImage.getWidth()) && (startY > pasteY) && (startY < pasteY + pasteImage.getHeight()))
      {
        g.drawImage(pasteImage, pasteX + dragDX, pasteY + dragDY, Graphics.TOP | Graphics.LEFT);
        if (showSelection)
        {
          g.setColor(255, 0, 0);
          g.drawRect(pasteX + dragDX - 1, pasteY + dragDY - 1, pasteImage.getWidth() + 1, pasteImage.getHeight() + 1);
        }
      }
      else
      {
        g.drawImage(pasteImage, pasteX, pasteY, Graphics.TOP | Graphics.LEFT);
        if (showSelection)
        {
          g.setColor(255, 0, 0);
          g.drawRect(pasteX - 1, pasteY - 1, pasteImage.getWidth() + 1, pasteImage.getHeight() + 1);
        }
      }
      break;
    }
  }
  
  /**
   * Points outside the band from 5 pixels above the palette's bottom to 5 pixels below the
   * toolbox's top, and all points during a save, are ignored. prev takes the old cur, so
   * consecutive pencil segments join.
   */
  protected void pointerDragged(int x, int y)
  {
    if ((y < colorPallete.getY() + colorPallete.getHeight() - 5) || (y > toolBox.getY() + 5) || (saving)) {
      return;
    }
    prevX = curX;
    prevY = curY;
    curX = x;
    curY = y;
    
    dragging = true;
    pressed = false;
    released = false;
    switch (currentTool)
    {
    case PENCIL: 
      lines.addElement(new Line(prevX, prevY, curX, curY));
      paintTo(screenGraphics);
      flushGraphics(0, colorPallete.getY() + colorPallete.getHeight() - 5, getWidth(), toolBox.getY() + 5 - (colorPallete.getY() + colorPallete.getHeight() - 5));
      break;
    case BRUSH: 
      points.addElement(new Point(curX - toolBox.getBrush().getBrushWidth() / 2, curY - toolBox.getBrush().getBrushHeight() / 2));
      paintTo(screenGraphics);
      flushGraphics(0, colorPallete.getY() + colorPallete.getHeight() - 5, getWidth(), toolBox.getY() + 5 - (colorPallete.getY() + colorPallete.getHeight() - 5));
      break;
    case ERASER: 
      points.addElement(new Point(curX - 5, curY - 5));
      paintTo(screenGraphics);
      flushGraphics(0, colorPallete.getY() + colorPallete.getHeight() - 5, getWidth(), toolBox.getY() + 5 - (colorPallete.getY() + colorPallete.getHeight() - 5));
      break;
    case MOVE: 
      // The offset is measured from the press point, not the previous point. The run loop does the
      // redraw.
      dragDX = (curX - startX);
      dragDY = (curY - startY);
      break;
    }
  }
  
  protected void pointerPressed(int x, int y)
  {
    // start, cur and prev all begin at the press point, so the first drag segment starts where the
    // finger went down.
    startX = x;
    startY = y;
    
    curX = x;
    curY = y;
    
    prevX = curX;
    prevY = curY;
    
    pressed = true;
    released = false;
    dragging = false;
  }
  
  protected void pointerReleased(int x, int y)
  {
    releaseX = x;
    releaseY = y;
    
    // Makes the move permanent by adding the drag offset to the layer position, but only when the
    // drag began strictly inside the layer.
    if ((drawing) && (currentTool == MOVE) && (startX > pasteX) && (startX < pasteX + pasteImage.getWidth()) && (startY > pasteY) && (startY < pasteY + pasteImage.getHeight()))
    {
      pasteX += dragDX;
      pasteY += dragDY;
    }
    released = true;
    pressed = false;
    dragging = false;
    
    // Ends any long-press count.
    holdCounter = 0;
  }
  
  /**
   * Static package-level access to the fields that the save tasks use.
   */
  static String getSaveDir(MIDPCanvas canvas)
  {
    return canvas.saveDir;
  }
  
  static Image getCanvasImage(MIDPCanvas canvas)
  {
    return canvas.canvasImage;
  }
  
  /**
   * Returns the array itself, so a task's write to element 0 is seen by the run loop.
   */
  static boolean[] getSavedFlags(MIDPCanvas canvas)
  {
    return canvas.savedFlags;
  }
  
  static SaveAsForm getSaveAsForm(MIDPCanvas canvas)
  {
    return canvas.saveAsForm;
  }

}
