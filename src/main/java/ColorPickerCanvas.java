import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
MIDP Colour Picker Canvas: red, green and blue bars set by pressing or
dragging, a swatch of the colour, and an OK button
*/
public class ColorPickerCanvas extends Canvas
  {
  private MIDPCanvas host;				//	Applications main canvas
  private int[] values;					//	Red, green and blue, 0-255
  private int activeBar;				//	Bar being dragged, -1 for none
  private BBImageButton okButton;		//	OK button, return to main canvas

  private static final int BAR_X = 20;			//	Left end of every bar
  private static final int BAR_TOP = 50;		//	Top of the red bar
  private static final int BAR_HEIGHT = 30;		//	Height of one bar
  private static final int BAR_SPACE = 50;		//	Distance between bar tops

 //***************************************************************************
  //************************ public ColorPickerCanvas(MIDPCanvas host)
  public ColorPickerCanvas(MIDPCanvas host) throws IOException
    {
    //***** Save the host and set full screen
	this.host = host;
	setFullScreenMode(true);

	values = new int[3];
	activeBar = -1;

	//***** The OK button sits 14 px in from the bottom-right corner
	Image okB = Image.createImage("/images/navigation/ok_button.png");
	okButton = new BBImageButton(okB, null,
                    getWidth() - okB.getWidth() - 14,
                    getHeight() - okB.getHeight() - 14);
    }

  //***************************************************************************
  //************************ public void setColor(int r, int g, int b)
  public void setColor(int r, int g, int b)
    {
	values[0] = r;
	values[1] = g;
	values[2] = b;
	}

  public int getRed()
    {
	return values[0];
	}

  public int getGreen()
    {
	return values[1];
	}

  public int getBlue()
    {
	return values[2];
	}

  //***************************************************************************
  //************************ protected void showNotify()
  protected void showNotify()
    {
	activeBar = -1;
	repaint();
	}

  //***************************************************************************
  //************************ public void paint(Graphics g)
  public void paint(Graphics g)
    {
	paintTo(g);
	}

  //***************************************************************************
  //************************ public Image getImage()
  public Image getImage()
    {
    //***** Render the screen into an image for the slide
    Image image = Image.createImage(getWidth(), getHeight());
    paintTo(image.getGraphics());
    return image;
    }

  //***************************************************************************
  //************************ public void paintTo(Graphics g)
  public void paintTo(Graphics g)
    {
    g.setColor(245, 245, 245);
    g.fillRect(0, 0, getWidth(), getHeight());

	//***** Each bar is filled in its own colour up to its value
	int barWidth = getWidth() - 2 * BAR_X;
	for (int i=0; i<3; i++)
	  {
	  int y = BAR_TOP + i * BAR_SPACE;
	  g.setColor(i == 0 ? 255 : 0, i == 1 ? 255 : 0, i == 2 ? 255 : 0);
	  g.fillRect(BAR_X, y, values[i] * barWidth / 255, BAR_HEIGHT);
	  g.setColor(0, 0, 0);
	  g.drawRect(BAR_X, y, barWidth, BAR_HEIGHT);
	  }

	//***** The swatch shows the colour itself
	int swatchY = BAR_TOP + 3 * BAR_SPACE;
	g.setColor(values[0], values[1], values[2]);
	g.fillRect(BAR_X, swatchY, barWidth, BAR_HEIGHT);
	g.setColor(0, 0, 0);
	g.drawRect(BAR_X, swatchY, barWidth, BAR_HEIGHT);

	okButton.paintButton(g);
	}

  //***************************************************************************
  //************************ private void setBar(int x)
  private void setBar(int x)
    {
	//***** 0 at the left end of the bar, 255 at the right end
	int value = (x - BAR_X) * 255 / (getWidth() - 2 * BAR_X);
	values[activeBar] = Math.max(0, Math.min(255, value));
	repaint();
	}

  //***************************************************************************
  //************************ protected void pointerPressed(int x, int y)
  protected void pointerPressed(int x, int y)
    {
	activeBar = -1;
	for (int i=0; i<3; i++)
	  {
	  int top = BAR_TOP + i * BAR_SPACE;
	  if (y >= top && y <= top + BAR_HEIGHT) activeBar = i;
	  }
	if (activeBar != -1) setBar(x);
	}

  //***************************************************************************
  //************************ protected void pointerDragged(int x, int y)
  protected void pointerDragged(int x, int y)
    {
	if (activeBar != -1) setBar(x);
	}

  //***************************************************************************
  //************************ protected void pointerReleased(int x, int y)
  protected void pointerReleased(int x, int y)
    {
	activeBar = -1;
	if (okButton.isReleased(x, y))
	  {
	  host.callBack("colorPickerCanvasOK");
	  }
	}
  }
