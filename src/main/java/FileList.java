import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
MIDP Application List used by main MIDlet to provide app with a file
list.
*/
public class FileList extends List implements CommandListener
  {
  private MIDPCanvas host;				//	Applications main MIDlet
  /**
   * True lists only image files and reports a chosen file; false lists folders only and drops
   * every plain file.
   */
  private boolean openMode;				//	Open mode - open or save
  /**
   * Prepended to ListOpen, ListSelect, ListAddFolder and ListBack to form the host message.
   */
  private String callbackPrefix;		//	Prefix for callback message
  private String currentDir;			//	Current directory for file list
  private String fileName;				//	Current file name selected
  private Image folderIcon;				//	Folder icon to use
  private boolean loading;				//	Currently loading directory

  //***************************************************************************
  //************************ public FileList(MIDPCanvas host, String prefix,
  //************************               String dir, boolean oMode)
  public FileList(MIDPCanvas host, String prefix, String dir, boolean oMode)
    {
    //***** Call super and save passed params
    super("Choose save directory...", List.IMPLICIT);
    this.host = host;
    callbackPrefix = prefix;
    openMode = oMode;
	fileName = "";
	loading = false;

	//***** If select, otherwise open mode button and action
    if (oMode) addCommand(new Command("Open", Command.BACK, 1));
    else addCommand(new Command("Select", Command.ITEM, 1));

	//***** Select or add folder button
    if (oMode) addCommand(new Command("Back", Command.BACK, 1));
    else addCommand(new Command("Add Folder", Command.ITEM, 1));

	//***** Set command listener and current directory
    setCommandListener(this);
    // Commands are told apart by label in commandAction; their types only affect placement.
    currentDir = dir;

    //***** Load the folder icon
    try
      {
      folderIcon = Image.createImage("/images/navigation/folder.png");
      }
    catch (IOException exc)
      {
      folderIcon = null;
      }
    }

  //***************************************************************************
  //************************ public String getCurrentDir()
  public String getCurrentDir()
    {
    //***** Return the current directory
    return currentDir;
	}

  //***************************************************************************
  //************************ public String getFileName()
  public String getFileName()
    {
    //***** Return the current file name
    return fileName;
	}

  //***************************************************************************
  //************************ public String getFileNameWithoutExt()
  public String getFileNameWithoutExt()
    {
    //***** Return the filename without extension
	return fileName.substring(0, fileName.lastIndexOf('.'));
	}

  //***************************************************************************
  //************************ public boolean populateList()
  public boolean populateList()
    {
	// Listing runs on its own thread so file calls do not block the interface. The value returned
	// is loading at the moment of the call, before that thread has run.
	new Thread(new FileListRefreshTask(this)).start();
    return loading;
	}

  //***************************************************************************
  //************************ private boolean refreshEntries()
  private synchronized boolean refreshEntries()
    {
    //***** Clear the list (when re-populating)
    deleteAll();
    // Stays null at the root level, where no connection is opened. The method returns false once
    // the listing completes and true if an IOException stops it.
    FileConnection fc = null;
	Enumeration e;
    try
      {
      //***** If we're at the roots of all dirs
      if ("/".equals(currentDir))
        {
        //***** Add the roots to the list from the FileSystemRegistry.
        e = FileSystemRegistry.listRoots();
        setTitle(currentDir);
        }

      //***** Otherwise, get the contents of the current directory
      else
        {
        //***** Open a connection to the current directory
		fc = (FileConnection)Connector.open("file://localhost/" + currentDir);

        //***** List the sub dirs/files in the current dir
        e = fc.list();
        setTitle(currentDir);

        //***** If the current dir is not the root, add the "up" button
        append("..", folderIcon);
        }

      //***** Loop through the enumeration
      while (e.hasMoreElements())
        {
        // A name ending in '/' is a folder. Folders go in at index 1, after "..", so they come
        // before files and appear in reverse listing order; at the root the first entry keeps
        // index 0. Extensions match only in all-lower or all-upper case.
        String currentFileOrDir = (String) e.nextElement();

        //***** If the last character of the name is '/', its a dir
	    if (currentFileOrDir.charAt(currentFileOrDir.length()-1) == '/')
		  {
		  //***** Skip the filesystem/ entry
		  if (currentFileOrDir.equals("filesystem/")) continue;

          //***** Append to the list with folder icon
          if (size() > 1) insert(1, currentFileOrDir, folderIcon);
          else append(currentFileOrDir, folderIcon);
          }

        //***** If not a directory and we are in open mode...
        else if (openMode)
          {
          //***** Filter out all but image files
          if (currentFileOrDir.endsWith(".png") ||
              currentFileOrDir.endsWith(".PNG") ||
              currentFileOrDir.endsWith(".bmp") ||
              currentFileOrDir.endsWith(".BMP") ||
              currentFileOrDir.endsWith(".gif") ||
              currentFileOrDir.endsWith(".GIF") ||
              currentFileOrDir.endsWith(".jpg") ||
              currentFileOrDir.endsWith(".JPG") ||
              currentFileOrDir.endsWith(".jpeg") ||
              currentFileOrDir.endsWith(".JPEG"))
            {
			//***** Append the image file to the list
            //*****  (a trailing / is how it differentiates a dir from
            //*****   a file)
            append(currentFileOrDir, null);
            }
          }
        }

      //***** Close the connection (if there is one)
      if (fc != null) fc.close();

      //***** End loading
      return false;
      }

	//***** If there was an IO exception, close the connection and fall through
	catch (IOException ioe)
	  {
	  try { if (fc != null) fc.close(); } catch (IOException closeExc) { }
	  }

	//***** Return true, the list could not be populated
	return true;
	}

  //***************************************************************************
  //************************ public void add(String name, boolean dir)
  public void add(String name, boolean dir)
    {
	//***** If this is a directory, add it first to the list after "..". If
	//***** there is nothing else in the list, just add it to the end
	if (dir)
	  {
	  // Mirrors the placement in refreshEntries; the '/' added to a folder name is what later
	  // marks it as a folder. add("pics", true) puts pics/ at index 1.
	  if (size() > 1) insert(1, name+'/', folderIcon);
      else append(name+'/', folderIcon);
	  }

	//***** If not a dir, add it at the end of the list
	else append(name, null);
	}

  //***************************************************************************
  //************************ private void enterDir(String filename)
  private void enterDir(String filename)
    {
    //***** If the current dir is the root...
    if (currentDir.equals("/"))
      {
      //***** If we're hitting the back button, do nothing
      if (filename.equals("..")) return;

      //***** Otherwise, set the current dir
      currentDir = filename;
      }

    //***** If we're going back a directory
    else if (filename.equals(".."))
      {
      //***** Find the last slash under the current directory by searching
      //***** the string backwards from the next-to-last character
      int chop = currentDir.lastIndexOf('/', currentDir.length()-2);
      //***** If there is another /, chop off the rest of the string - this
      //***** will make the new current dir the root if the current dir is
      //*****  one level down from the root
      if (chop != -1)
        {
        // The search starts before the trailing '/'. From root1/dir/mydir/ it finds the '/' at
        // index 9, leaving root1/dir/.
        currentDir = currentDir.substring(0, chop+1);
        }
      //***** If there is no other /, the current directory should be the root
      else
        {
        // A single level such as root1/ has no earlier '/', so going up returns to the list of
        // roots.
        currentDir = "/";
        }
      }

    //***** If we're entering a sub directory: the new current dir is the old
    //***** one plus the selected dir - for example if the current dir is
    //***** file://localhost/store1/dir and the selected item is mydir, the
    //***** new current dir should be file://localhost/store1/dir/mydir/
    else
      {
      // Listed names already end in '/', so plain joining keeps one trailing '/'.
      currentDir = currentDir + filename;
      }

    //***** Reload the file list
    populateList();
    }

  //***************************************************************************
  //************************ public void commandAction(Command comm,
  //************************                          Displayable disp)
  public void commandAction(Command comm, Displayable disp)
    {
    //***** If we're selecting select
    if (comm == SELECT_COMMAND || comm.getLabel().equals("Open"))
      {
      //***** If it is a directory (it will end in /), enter the directory
      //***** otherwise, notify the host there was a selection
      String filename = getString(getSelectedIndex());
      // A file in save mode is ignored. In open mode fileName is set before the host is told, so
      // the host can read getFileName during the callback.
      if (!filename.endsWith("/") && !filename.equals(".."))
        {
        if (openMode)
          {
          fileName = filename;
		  host.callBack(callbackPrefix + "ListOpen");
          }
        return;
        }
      enterDir(filename);
      }

    //***** If we're are selecting scroll and select
    else if (comm.getLabel().equals("Select"))
      {
      //***** Get the directory and if the scroll and select button is
	  //***** up one directory, enter the dir
	  String filename = getString(getSelectedIndex());
	  if (filename.equals(".."))
	    {
	    enterDir(filename);
		}

	  //***** Otherwise get the directory and notify host
	  else
	    {
	    // Any entry other than ".." is taken as the chosen folder and joined to currentDir without
	    // reloading, so getCurrentDir gives the chosen path while the list still shows its parent.
	    // At the roots the chosen root is the whole path, as enterDir makes it.
	    currentDir = "/".equals(currentDir) ? filename : currentDir + filename;
        host.callBack(callbackPrefix + "ListSelect");
        }
      }

    //***** If we're adding a folder, notify host
    else if (comm.getLabel().equals("Add Folder"))
      {
	  host.callBack(callbackPrefix + "ListAddFolder");
      }

    //***** If we're backing out, notify host
    else if (comm.getLabel().equals("Back"))
      {
      host.callBack(callbackPrefix + "ListBack");
      }
    }

	/**
	 * Static package-level access to the private loading flag and to refreshEntries for other
	 * classes; returns the value stored.
	 */
	static boolean setLoading(FileList fl, boolean loading)
	  {
	  fl.loading = loading;
	  return loading;
	  }

	static boolean refreshFrom(FileList fl)
	  {
	  return fl.refreshEntries();
	  }
  }
