import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that starts the paint program. The canvas is created once and shown again on every
 * start.
 */
public class Midlet
  extends MIDlet
{
  private MIDPCanvas canvas;
  
  protected void startApp()
  {
    if (canvas == null) {
      canvas = new MIDPCanvas(this, Display.getDisplay(this));
    }
    Display.getDisplay(this).setCurrent(canvas);
  }
  
  protected void pauseApp() {}
  
  protected void destroyApp(boolean unconditional) {}
  
  /**
   * Called by the canvas on Exit, after it has stored the settings.
   */
  public void exitApp()
  {
    destroyApp(true);
    notifyDestroyed();
  }
}
