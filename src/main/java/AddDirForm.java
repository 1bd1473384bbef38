import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
MIDP Image Form for adding a new subdirectory
*/
public class AddDirForm extends Form implements CommandListener
  {
  private MIDPCanvas host;				//	Applications main MIDlet
  private Command addCommand;			//	Add command, user hits to add a subdir
  private Command backCommand;			//	Back command, got back to file list
  private TextField nameField;			//	Holds name of new subdir to add
  private StringItem statusItem;		//	Status messages/warnings for failure
  /**
   * saveDir is joined to the trimmed name with no separator, so it must end in '/' and be set
   * through setSaveDir before Add is used.
   */
  private String saveDir;				//	Current save directory (parent of the
										//	new directory)


  public AddDirForm(MIDPCanvas host, Display display)
    {
    //***** Call super and save member variables
    super("Add Folder");
    this.host = host;	//***** Create text field and status text
	try
      {
      // Names are capped at 16 characters, and leading and trailing spaces are trimmed wherever
      // the text is read.
      nameField = new TextField("Name", null,
                              16, TextField.ANY);
      append(nameField);

      statusItem = new StringItem(null, "");
      append(statusItem);

      //***** Add back and add command buttons
      addCommand = new Command("Add", Command.OK, 1);
      // Commands are told apart in commandAction by label text, so a label changed here must
      // change there too.
      addCommand(addCommand);
      backCommand = new Command("Back", Command.BACK, 1);
      addCommand(backCommand);

      //***** Set the command listener
      setCommandListener(this);
      }
    catch (Exception exc) { }
    }

  //***************************************************************************
  //************************ public void showNotify()
  public void showNotify()
    {
    //***** Clear status item and set text field
    statusItem.setText("");
    // Cleared on every show so an earlier name or warning does not carry over.
    nameField.setString("");
    }

  //***************************************************************************
  //************************ public void setSaveDir(String dir)
  public void setSaveDir(String dir)
    {
    //***** Save the directory for use later
    saveDir = dir;
    }

  //***************************************************************************
  //************************ public String dirName()
  public String dirName()
    {
    //***** Return the selected directory name
	return nameField.getString().trim();
    }

  //***************************************************************************
  //************************ public void commandAction(Command comm,
  //************************                          Displayable disp)
  public void commandAction(Command comm, Displayable disp)
    {
    //***** If back, notify the host
    if (comm.getLabel().equals("Back"))
	  {
	  host.callBack("addDirFormBack");
	  }

    //***** If add...
    else if (comm.getLabel().equals("Add"))
      {
	  //***** Make sure name field is not blank
	  if (nameField.getString().trim().equals(""))
		{
		// A blank or all-space name stops here; the host is not called and the form stays up.
		statusItem.setText("Please enter a folder name.");
		return;
		}

	  //***** Otherwise make the new dir
      if (RecordManager.makeDir(saveDir + nameField.getString().trim()))
        {
		//***** If it worked, notify host
        host.callBack("addDirFormAdd");
		}

	  //***** If folder exists, set status message
      else statusItem.setText("This folder already exists.");
      }
    }
  }
