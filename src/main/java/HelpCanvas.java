import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
Canvas that shows the help image, scrolled by pressing and dragging.
*/
public class HelpCanvas extends Canvas
  {
  private MIDPCanvas host;				//	Applications main MIDlet
  private Image helpImage;				//	Image to show for docs
  private int imageHeight;				//	Height of the doc image
  private int pressY;					//	Y pixel that was pressed
  private int scrollOffset;				//	Current Y offset for scrolling
  /**
   * The image top is drawn at scrollOffset + dragOffset; after a release scrollOffset lies between
   * getHeight() - imageHeight - 40 and 0.
   */
  private int dragOffset;				//	Current Y offset for dragging
  private BBImageButton backButton;		//	Button to go back one page
  private Display display;				//	Display, reference to vibrate

  //***************************************************************************
  //************************ public HelpCanvas(MIDPCanvas host,
  //************************                  Display display)
  public HelpCanvas(MIDPCanvas host, Display display) throws IOException
    {
    //***** Save applications main MIDlet and Display
    this.host = host;
	this.display = display;

	//***** Set full screen mode, load help image and set size
    setFullScreenMode(true);
    helpImage = Image.createImage("/images/navigation/help.png");
	imageHeight = helpImage.getHeight();

	//***** Initialize
    pressY = 0;				//	No position pressed yet
	scrollOffset = 0;		//	No offset for scrolling yet
	dragOffset = 0;			//	No offset while scrolling
	
	//***** Load the back button and intialize it
    Image backB = Image.createImage("/images/navigation/back_button.png");
	backButton = new BBImageButton(backB, null,
                     getWidth() - backB.getWidth() - 4,
                     getHeight() - backB.getHeight() - 4);

    }

  //***************************************************************************
  //************************ public void paint(Graphics g)
  public void paint(Graphics g)
    {
	//***** Calling paintTo does everything for paint
	paintTo(g);
	}  

  //***************************************************************************
  //************************ public void paintTo(Graphics g)
  public void paintTo(Graphics g)
    {
	//***** Fill the screen with white
	g.setColor(255, 255, 255);
    g.fillRect(0, 0, getWidth(), getHeight());

	//***** Draw the image at the current offset (scroll plus drag)
	g.drawImage(helpImage, 0, scrollOffset + dragOffset, Graphics.TOP |
		Graphics.LEFT);

	//***** On the very bottom, draw the 'Press and drag' instructions
    g.fillRect(0, getHeight() - 40, getWidth(), 40);
	// The colour is still white, so the 40 px bottom strip covers the image there; the lower clamp
	// keeps the image end just above it.
	g.setColor(0, 0, 0);
    g.drawString("Press and drag.", 4, getHeight() - 10, Graphics.LEFT |
		Graphics.BASELINE);

	//***** Draw the back button
    backButton.paintButton(g);
    }

  //***************************************************************************
  //************************ protected void pointerDragged(int x, int y)
  protected void pointerDragged(int x, int y)
    {
	//***** For a drag, compute the difference between where it was
	//***** pressed and the new location and set drag offset
    dragOffset = y - pressY;
	// The offset is measured from the press point; scrollOffset only changes on release.
	repaint();
	}

  //***************************************************************************
  //************************ protected void pointerPressed(int x, int y)
  protected void pointerPressed(int x, int y)
    {
	//***** For a press, record the position
    pressY = y;
	}

  //***************************************************************************
  //************************ protected void pointerReleased(int x, int y)
  protected void pointerReleased(int x, int y)
    {
    //***** If the back button is hit, notify host
    if (backButton.isReleased(x, y))
      {
      // Back does not return early, so the drag is still committed and clamped below.
      host.callBack("helpCanvasBack");
	  }

	//***** Stop where dragged to and reset the drag offset
	scrollOffset += dragOffset;
	dragOffset = 0;

	//***** If we've reached the top of the image, stop and 
	//***** vibrate twice!
	if (scrollOffset > 0)
	  {
	  scrollOffset = 0;
	  display.vibrate(30);
	  display.vibrate(50);
	  }

	//***** If we've reached the bottom of the image, stop and 
	//***** vibrate twice!
	if (scrollOffset < getHeight() - imageHeight - 40)
	  {
	  // With a 320 px screen and an 800 px image the limit is 320 - 800 - 40 = -520, which leaves
	  // the image bottom at 280. An image shorter than getHeight() - 40 trips both clamps and ends
	  // pinned at the positive lower limit.
	  scrollOffset = getHeight() - imageHeight - 40;
	  display.vibrate(30);
	  display.vibrate(50);
	  }

	//***** Repaint the scrolled image
	repaint();
	}
  }
