import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
MIDP Image File Canvas
*/
public class FileCanvas extends Canvas
  {
  private MIDPCanvas host;				//	Applications main MIDlet
  private boolean showingAbout;			//	Showing the about page

  private BBImageButton newButton;		//	New image button
  private BBImageButton openButton;		//	Open image button
  private BBImageButton layerButton;	//	Open layer button
  private BBImageButton saveDirButton;	//  Save directory button - shows file list
  private BBImageButton saveButton;		//	Save button
  private BBImageButton saveAsButton;	//  Save as button
  private BBImageButton backButton;		//	Back button, return to main canvas
  private BBImageButton helpButton;		//	Help, open Help for Documentation
  private BBImageButton vibrateButton;	//  Turns vibration on/off
  private BBImageButton exitButton;		//	Exit the program
  private BBImageButton aboutButton;	//	Show about info

  private boolean touched;				//	Touch has been pressed
  private boolean busy;					//	Busy saving file

 //***************************************************************************
  //************************ public FileCanvas(MIDPCanvas host)
  public FileCanvas(MIDPCanvas host) throws IOException
    {
    //***** Save the host and set full screen
	this.host = host;
	// Set before any layout, since every button position below comes from getWidth and getHeight.
	setFullScreenMode(true);

	//***** We aren't yet showing the about page
	showingAbout = false;

	//***** Create the New button bitmap
	Image newB = Image.createImage(
                    "/images/navigation/new_button.png");

	//***** Set the y spacing between buttons
	int ySpace = newB.getHeight() + 2;

	//***** All column buttons are horizontally centered
	int xPos = getWidth() / 2 - newB.getWidth() / 2;

	//***** Create all of the buttons with the bitmaps
	newButton = new BBImageButton(newB, null,
                    xPos, 40);

	// Rows step by ySpace, the New image's height plus 2. With a 30 px image the rows sit at 40,
	// 72, 104 and so on, and the About row at 40 + 8 * 32 = 296. Every column button shares xPos,
	// so only images as wide as New are centred.
	Image openB = Image.createImage(
                    "/images/navigation/open_button.png");
	openButton = new BBImageButton(openB, null,
                    xPos, 40 + ySpace);

	Image layerB = Image.createImage(
                    "/images/navigation/layer_button.png");
	layerButton = new BBImageButton(layerB, null, xPos, 40 + 2 * ySpace);

    Image saveDirB = Image.createImage(
                    "/images/navigation/save_dir_button.png");
	saveDirButton = new BBImageButton(saveDirB, null, xPos, 40 + 3 * ySpace);

	Image saveB = Image.createImage(
				    "/images/navigation/save_button.png");
    saveButton = new BBImageButton(saveB, null, xPos, 40 + 4 * ySpace);

	Image saveAsB = Image.createImage(
				    "/images/navigation/save_as_button.png");
    saveAsButton = new BBImageButton(saveAsB, null, xPos, 40 + 5 * ySpace);

	Image vibrateOn  = Image.createImage(
                    "/images/navigation/vibrate_on_button.png");
	Image vibrateOff = Image.createImage(
                    "/images/navigation/vibrate_off_button.png");
	// The only button given a second image; press() switches it when the button is released.
	vibrateButton = new BBImageButton(vibrateOn, vibrateOff,
                    					xPos, 40 + 6 * ySpace);

	Image helpB = Image.createImage(
                    "/images/navigation/help_button.png");
	helpButton = new BBImageButton(helpB, null,
                    xPos, 40 + 7 * ySpace);

	Image aboutB = Image.createImage(
                    "/images/navigation/about_button.png");
	aboutButton = new BBImageButton(aboutB, null,
                    xPos, 40 + 8 * ySpace);

	Image exitB = Image.createImage(
                    "/images/navigation/exit_button.png");
	// Exit sits 14 px in from the bottom-left corner and Back 14 px in from the bottom-right,
	// whatever the column height.
	exitButton = new BBImageButton(exitB, null,
                    14, getHeight() - exitB.getHeight() - 14);

	Image backB = Image.createImage(
                    "/images/navigation/back_button.png");
	backButton = new BBImageButton(backB, null,
    	              	getWidth() - backB.getWidth() - 14,
        	          	getHeight() - backB.getHeight() - 14);


	busy = false;		//	Not saving right now

	//***** Indicate touch has not been checked
	touched = false;
    }

 //***************************************************************************
  //************************ protected void showNotify()
  protected void showNotify()
    {
    //***** Clear the busy flag and touch flag
	busy = false;
	// Apart from a release that misses every button, this is the only place busy is cleared, so
	// input blocked by Save comes back when the host shows this canvas again.
	touched = false;

	//***** Paint ourselves
	repaint();
    }

  //***************************************************************************
  //************************ public void paint(Graphics g)
  public void paint(Graphics g)
    {
	//***** All the work is done in paintTo
	paintTo(g);
	}  

  //***************************************************************************
  //************************ public Image getImage()
  public Image getImage()
    {
    //***** Create an image of the canvas screen
    Image image = Image.createImage(getWidth(), getHeight());
    // Renders into an off-screen image the size of the screen, with the same content paint shows,
    // including the about page.
    Graphics g = image.getGraphics();

    //***** Paint the image
    paintTo(g);

    //***** Return the image
    return image;
    }

  //***************************************************************************
  //************************ public void paintTo(Graphics g)
  public void paintTo(Graphics g)
    {
    //***** If showing the about page, draw it to the canvas so the main
	//***** MIDlet can grab it and show it
	if (showingAbout)
	  {
	  // A failed image load ends the about page where it stands; the method still returns, so the
	  // file page is never drawn over it.
	  try
		{
		//***** Set up the background for the about page
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());

		//***** Draw the title logo
		Image logo = Image.createImage("/images/navigation/title.png");
		g.drawImage(logo, getWidth() / 2, 50, Graphics.TOP | Graphics.HCENTER);

		//***** Set color to black and change to the small system font
		g.setColor(0, 0, 0);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL));

		//***** Draw the version and copyright centered below the logo
		int yPos = logo.getHeight() + 100;
		// Text starts 100 px below the logo's height, which is 50 px under the logo since it is
		// drawn at y 50; a 60 px logo puts this line at 160. Each later line steps down one
		// small-font height.
		g.drawString("Version 1.1", getWidth() / 2, yPos,
			Graphics.TOP | Graphics.HCENTER);

		yPos += g.getFont().getHeight();
		g.drawString("Example Mobile Studio", getWidth() / 2, yPos,
			Graphics.TOP | Graphics.HCENTER);

		yPos += g.getFont().getHeight();
		g.drawString("Copyright 2009", getWidth() / 2, yPos,
			Graphics.TOP | Graphics.HCENTER);

		yPos += g.getFont().getHeight();
		g.drawString("All Rights Reserved.", getWidth() / 2,yPos,
			Graphics.TOP | Graphics.HCENTER);

		//***** Load banner logo
		yPos += 45;
		// Placed 45 px below the top of the last text line and centred vertically on that point,
		// so half of it sits above yPos.
		Image bannerLogo = Image.createImage(
			"/images/navigation/banner_logo.gif");

		//***** Draw it centered on the position
		g.drawImage(bannerLogo, getWidth() / 2, yPos,
			Graphics.VCENTER | Graphics.HCENTER);
		}

	  //***** If loading application graphics, we probably have an error,
	  //***** return for now
	  catch (Exception exc) { }

	  //***** Return without showing the file navigation page
      return;
	  }


	//***** If not about page, draw the file navigation page
    //***** Set the background color
    g.setColor(245, 245, 245);
    g.fillRect(0, 0, getWidth(), getHeight());

	//***** Draw the shaded border around the edge of the image
    int red = 50;
    int green = 50;
    int blue = 50;
    int w = getWidth();
    int h = getHeight();
    // Ten nested outlines, each 1 px further in and 2 px smaller, shading from grey 50 to 230 in
    // steps of 20 toward the 245 background.
    for (int i=0; i<10; i++)
      {
      g.setColor(red, green, blue);
      g.drawRect(i, i, w, h);
      w -= 2;
      h -= 2;
      red += 20;
      green += 20;
      blue += 20;
      }

    //***** Draw the buttons
    newButton.paintButton(g);
    openButton.paintButton(g);
    layerButton.paintButton(g);
    saveDirButton.paintButton(g);
    saveButton.paintButton(g);
    saveAsButton.paintButton(g);
	vibrateButton.paintButton(g);
    helpButton.paintButton(g);
	aboutButton.paintButton(g);
	exitButton.paintButton(g);
    backButton.paintButton(g);
    }

  //***************************************************************************
  //************************ protected void pointerDragged(int x, int y)
  protected void pointerDragged(int x, int y)
    {
    }

  //***************************************************************************
  //************************ protected void pointerPressed(int x, int y)
  protected void pointerPressed(int x, int y)
    {
    }

  //***************************************************************************
  //************************ protected void pointerReleased(int x, int y)
  protected void pointerReleased(int x, int y)
    {
    //***** If busy saving a file, just return
	if (busy)
	  {
	  // While busy, every release is ignored, Back and Exit included; Save sets busy before
	  // calling the host.
	  return;
	  }

	//***** If showing the about page, stop showing it
	if (showingAbout)
	  {
	  // With the about page up, a release anywhere only closes it; no button is tested.
	  showingAbout = false;
      repaint();
	  return;
	  }

	//***** If we're hitting the back button, do back
    if (backButton.isReleased(x, y))
      {
      // Buttons are tested in this order and the first hit returns, so where two overlap the
      // earlier one wins. Each message must match a name the host recognises.
      host.callBack("fileCanvasBack");
	  return;
      }

    //***** If we're hitting the new button, do new
    else if (newButton.isReleased(x, y))
      {
      host.callBack("fileCanvasNew");
	  return;
      }

    //***** If we're hitting the open button, do open
    else if (openButton.isReleased(x, y))
      {
      host.callBack("fileCanvasOpen");
	  return;
      }

    //***** If we're hitting the layer button, do Open Layer
    else if (layerButton.isReleased(x, y))
      {
      host.callBack("fileCanvasLayer");
	  return;
      }

    //***** If we're hitting the save dir button, do file list
    else if (saveDirButton.isReleased(x, y))
      {
      host.callBack("fileCanvasFileList");
	  return;
      }

    //***** If we're hitting the save button, do save
    else if (saveButton.isReleased(x, y))
      {
	  //***** Set saving file flag to ignore further input
	  busy = true;

      //***** Do the save
      host.callBack("fileCanvasSave");
	  return;
      }

    //***** If we're hitting the save as button, do save as
    else if (saveAsButton.isReleased(x, y))
      {
      host.callBack("fileCanvasSaveAs");
 	  return;
     }

    //***** If we're hitting the help button, do help
    else if (helpButton.isReleased(x, y))
      {
      host.callBack("fileCanvasHelp");
	  return;
      }

    //***** If we're hitting the about button, show about
    else if (aboutButton.isReleased(x, y))
      {
      showingAbout = true;
      repaint();
	  return;
      }

    //***** If we're hitting the vibrate button, toggle vibrate
    else if (vibrateButton.isReleased(x, y))
      {
      // The button image is toggled and repainted before the host is told.
      vibrateButton.press();
      repaint();
      host.callBack("fileCanvasVibrate");
	  return;
      }

    //***** If we're hitting the exit button, do exit
    else if (exitButton.isReleased(x, y))
      {
      host.callBack("fileCanvasExit");
	  return;
      }

	busy = false;
	touched = false;
	repaint();
    }
  }
