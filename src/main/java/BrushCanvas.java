import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
MIDP Brush Canvas: a row of round brushes of several sizes; a tap selects
one and OK hands it to the host
*/
public class BrushCanvas extends Canvas
  {
  private MIDPCanvas host;				//	Applications main canvas
  private BrushBBButton[] brushButtons;	//	One button a brush size
  private int selected;					//	Index of the selected button
  private BBImageButton okButton;		//	OK button, return to main canvas

 //***************************************************************************
  //************************ public BrushCanvas(MIDPCanvas host)
  public BrushCanvas(MIDPCanvas host) throws IOException
    {
    //***** Save the host and set full screen
	this.host = host;
	setFullScreenMode(true);

	//***** Brush sizes, 4 first selected as in the toolbox
	int[] sizes = {2, 4, 8, 12, 16};
	brushButtons = new BrushBBButton[sizes.length];
	for (int i=0; i<sizes.length; i++)
	  {
	  brushButtons[i] = new BrushBBButton(10 + i * 45, 100, 40, 40, false,
	                    new ElipticalBrush(sizes[i], sizes[i]));
	  }
	selected = 1;
	brushButtons[selected].press();

	//***** The OK button sits 14 px in from the bottom-right corner
	Image okB = Image.createImage("/images/navigation/ok_button.png");
	okButton = new BBImageButton(okB, null,
                    getWidth() - okB.getWidth() - 14,
                    getHeight() - okB.getHeight() - 14);
    }

  //***************************************************************************
  //************************ public Brush getBrush()
  public Brush getBrush()
    {
	return brushButtons[selected].getBrush();
	}

  //***************************************************************************
  //************************ protected void showNotify()
  protected void showNotify()
    {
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
	for (int i=0; i<brushButtons.length; i++) brushButtons[i].paintButton(g);
	okButton.paintButton(g);
	}

  //***************************************************************************
  //************************ protected void pointerReleased(int x, int y)
  protected void pointerReleased(int x, int y)
    {
	//***** If OK is hit, hand the brush to the host
	if (okButton.isReleased(x, y))
	  {
	  host.callBack("brushCanvasOK");
	  return;
	  }

	//***** Otherwise a tapped brush becomes the selected one
	for (int i=0; i<brushButtons.length; i++)
	  {
	  if (brushButtons[i].isReleased(x, y))
	    {
		brushButtons[selected].press();
		selected = i;
		brushButtons[selected].press();
		repaint();
		}
	  }
	}
  }
