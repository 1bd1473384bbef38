import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
MIDP Image Form for naming a new image to save when Save As is selected
*/
public class SaveAsForm extends Form implements CommandListener
  {
  private MIDPCanvas host;				//	Applications main MIDlet
  private Command saveCommand;			//	Save command, saves the file
  private Command backCommand;			//	Back command, got back to file list
  private Command yesCommand;			//  Yes command, overwrites current file
  private Command noCommand;			//  No command, go back to new filename
  private TextField nameField;			//	Holds name of new file to save
  private StringItem statusItem;		//	Status messages/warnings for failure
  /**
   * Joined directly with the trimmed name and ".png", so it must end in '/'.
   */
  private String saveDir;				//	Current save directory (parent of the
										//	file to save)
  private boolean overwriteConfirmed;	//	True if overwrite has been selected

  //***************************************************************************
  //************************ public SaveAsForm(MIDPCanvas host, Display display)
  public SaveAsForm(MIDPCanvas host, Display display)
    {
    //***** Call super, save member variables and intialize
    super("Save As");
    this.host = host;
    // Read by the host through overwrite(); true only after Yes, and reset each time the form is
    // shown.
    overwriteConfirmed = false;
    try
      {
      nameField = new TextField("Name", null,
                              16, TextField.ANY);
      append(nameField);

      statusItem = new StringItem(null, "");
      append(statusItem);

      //***** Add back and save command buttons
      backCommand = new Command("Back", Command.BACK, 2);
      addCommand(backCommand);
      saveCommand = new Command("Save", Command.OK, 1);
      addCommand(saveCommand);

      // Created here but only added while an overwrite is being confirmed.
      yesCommand = new Command("Yes", Command.OK, 1);
      noCommand = new Command("No", Command.CANCEL, 1);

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
    nameField.setString("");
	overwriteConfirmed = false;
    }

  //***************************************************************************
  //************************ public void setSaveDir(String dir)
  public void setSaveDir(String dir)
    {
    //***** Save the directory for use later
    saveDir = dir;
    }

  //***************************************************************************
  //************************ public String fileName()
  public String fileName()
    {
    //***** Return the filename
	return nameField.getString().trim();
    }

  //***************************************************************************
  //************************ public boolean overwrite()
  public boolean overwrite()
    {
    //***** Return whether or not overwrite was requested/confirmed
	return overwriteConfirmed;
    }

  //***************************************************************************
  //************************ public void commandAction(Command comm,
  //************************                          Displayable disp)
  public void commandAction(Command comm, Displayable disp)
    {
    //***** If back, notify the host
    if (comm.getLabel().equals("Back"))
	  {
	  //***** Remove yes/no and add save/back
      removeCommand(yesCommand);
      // Removing absent commands or adding present ones has no effect in MIDP, so this leaves the
      // normal Save and Back bar either way.
      removeCommand(noCommand);
      addCommand(saveCommand);
      addCommand(backCommand);

	  //***** Back to FileCanvas
	  host.callBack("saveAsFormBack");
	  }

    //***** If save, check whether a file by that name exists...
    else if (comm.getLabel().equals("Save"))
      {
	  //***** If no filename was entered, set status and return
	  if (nameField.getString().trim().equals(""))
		{
		statusItem.setText("Please enter a file name.");
		return;
		}

	  //***** If the file already exists, we need to replace the Save
	  //***** command with a Yes and No, to overwrite or not
      if (RecordManager.fileExists(saveDir + nameField.getString().trim()
					  + ".png"))
        {
        // Save and Back give way to Yes and No, and the name is locked so the file confirmed is
        // the one saved.
        statusItem.setText("This file already exits. Overwrite it?");
		removeCommand(saveCommand);
		removeCommand(backCommand);
		// Replaces the ANY constraint entirely; No restores it.
		nameField.setConstraints(TextField.UNEDITABLE);
		addCommand(yesCommand);
		addCommand(noCommand);
        }

	  //***** If the file does not exist, go ahead and save it
      else
		{
        // A new name is saved with overwriteConfirmed still false.
        host.callBack("saveAsFormSave");
		}
      }

	//***** If a confirmation, set the overwrite confirmed flag and save it
    else if (comm.getLabel().equals("Yes"))
      {
	  //***** Put back Save, Back and the editable name, as No does
	  commandAction(noCommand, disp);
	  // Set before the callback so the host sees it when it reads overwrite().
	  overwriteConfirmed = true;
	  host.callBack("saveAsFormSave");
      }

    //***** If not overwriting the file, reset command bar and clear status
    else if (comm.getLabel().equals("No"))
      {
      //***** Remove the Yes and No commands and re-add Save and Back
      removeCommand(yesCommand);
      removeCommand(noCommand);
      // Editing is re-enabled so a different name can be typed.
      nameField.setConstraints(TextField.ANY);
      statusItem.setText("");
      addCommand(saveCommand);
      addCommand(backCommand);
	  }
    }
  }
