import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import net.sourceforge.mobilebio.png.Encoder;

/**
MIDP Record Manager class, utility class that stores settings in an RMS
and saves and opens image files, using a PNG encoder for saving.
*/
public class RecordManager
  {
  //***************************************************************************
  //************************ public static boolean deleteRecordStore(
  //************************                      String storeName)
  public static boolean deleteRecordStore(String storeName)
    {
    //***** Delete the store - RecordManager does not have to be instantiated
    try
      {
      //***** Delete the record store
      RecordStore.deleteRecordStore(storeName);
      }

    //***** If there's an error return false
    catch (RecordStoreException rse)
      {
      // Covers both a store that does not exist and one still open, since both throw
      // RecordStoreException.
      return false;
      }

    //***** Return true if no exception
    return true;
    }

  //***************************************************************************
  //************************ public static boolean recordSettings(
  //************************                  String rsName, ColorBox cbs[],
  //************************                  String misc[])
  public static boolean recordSettings(String rsName, ColorBox cbs[],
                  String misc[])
    {
    //***** Create the output streams
    DataOutputStream dos=null;
    // Only record 1 is ever read back, so this is for an empty store; a second call adds records
    // that getSettings never reads. The store is created if absent.
    ByteArrayOutputStream baos;

    //***** Open the record store
    try
      {
      //***** Get the record store we want
      RecordStore rs = RecordStore.openRecordStore(rsName, true);

      //***** First, write the record type to a byte stream
      baos = new ByteArrayOutputStream();
      dos = new DataOutputStream(baos);
      // Layout shared with overwriteSettings and read back in the same order by getSettings: the
      // tag "cp", then three ints red, green and blue per ColorBox, then misc[0] to misc[2]. Four
      // boxes take 4 + 48 bytes before the strings. cbs must be the same length when reading, and
      // misc needs at least three entries.
      dos.writeUTF("cp");

      //***** Create the record data
      for (int i=0; i<cbs.length; i++)
        {
        dos.writeInt(cbs[i].getRed());
        dos.writeInt(cbs[i].getGreen());
        dos.writeInt(cbs[i].getBlue());
        }
      dos.writeUTF(misc[0]);
      dos.writeUTF(misc[1]);
      dos.writeUTF(misc[2]);
      dos.flush();
      dos.close();

      //***** Get the bytes
      byte[] data = baos.toByteArray();

      //***** Add the record settings
      rs.addRecord(data, 0, data.length);

      //***** Close the byte stream
      baos.close();

      //***** Close the settings RMS
      rs.closeRecordStore();
      }

    //***** Return false if there was an error
    catch (Exception exc)
      {
      return false;
      }

    //***** Return true if no exception
    return true;
    }

  //***************************************************************************
  //************************ public static boolean overwriteSettings(
  //************************                  String rsName, ColorBox cbs[],
  //************************                  String misc[])
  public static boolean overwriteSettings(String rsName, ColorBox cbs[],
                  String misc[])
    {
    //***** Create the output streams
    DataOutputStream dos=null;
    // The store must already exist and hold record 1; otherwise the exception makes this return
    // false.
    ByteArrayOutputStream baos;
    RecordStore rs = null;

    //***** Open the record store
    try
      {
      //***** Get the record store we want
      rs = RecordStore.openRecordStore(rsName, false);

      //***** First, write the record type to a byte stream
      baos = new ByteArrayOutputStream();
      dos = new DataOutputStream(baos);
      dos.writeUTF("cp");

      //***** Create the record data
      for (int i=0; i<cbs.length; i++)
        {
        dos.writeInt(cbs[i].getRed());
        dos.writeInt(cbs[i].getGreen());
        dos.writeInt(cbs[i].getBlue());
        }
      dos.writeUTF(misc[0]);
      dos.writeUTF(misc[1]);
      dos.writeUTF(misc[2]);
      dos.flush();
      dos.close();

      //***** Get the bytes
      byte[] data = baos.toByteArray();

      //***** Overwrite the first record with the settings
      rs.setRecord(1, data, 0, data.length);

      //***** Close the byte stream
      baos.close();

      //***** Close the settings RMS
      rs.closeRecordStore();
      }

    //***** Return false if there was an error
    catch (Exception exc)
      {
      //***** Close the settings RMS if it was opened
      try { if (rs != null) rs.closeRecordStore(); } catch (Exception closeExc) { }
      return false;
      }

    //***** Return true if no exception
    return true;
    }

  //***************************************************************************
  //************************ public static boolean getSettings(
  //************************                  String rsName, ColorBox cbs[],
  //************************                  String misc[])
  public static boolean getSettings(String rsName, ColorBox cbs[],
                  String misc[])
    {
    //***** Create the input streams
    DataInputStream dis=null;
    ByteArrayInputStream bais;
    RecordStore rs = null;

    //***** Open the record store
    try
      {
      //***** Get the record store we want
      rs = RecordStore.openRecordStore(rsName, false);

      //***** Get the first member
      byte[] data = rs.getRecord(1);

      //***** Start the file at the beginning
      bais = new ByteArrayInputStream(data);
      dis = new DataInputStream(bais);
      //***** Skip the record type ("cp")
      dis.readUTF();

      //***** Read the RGB data
      for (int i=0; i<cbs.length; i++)
        {
        // If reading fails midway, earlier ColorBox entries keep the new values while false is
        // returned.
        cbs[i].setRed(dis.readInt());
        cbs[i].setGreen(dis.readInt());
        cbs[i].setBlue(dis.readInt());
        }

      //*****Set the string data
      misc[0] = dis.readUTF();
      misc[1] = dis.readUTF();
      misc[2] = dis.readUTF();

      //***** Close the filestream and bytestream
      dis.close();
      bais.close();

      //***** Close the settings RMS
      rs.closeRecordStore();
      }

    //***** Return false if there was an error
    catch (Exception exc)
      {
      //***** Close the settings RMS if it was opened
      try { if (rs != null) rs.closeRecordStore(); } catch (Exception closeExc) { }
      return false;
      }

	//***** Return true if no exception
    return true;
    }

  //***************************************************************************
  //************************ public static boolean fileExists(
  //************************                 String filename)
  public static boolean fileExists(String filename)
    {
    //***** Create the file connection and boolean for return
    FileConnection fc = null;
    boolean exists = false;

    //***** Try to make and open the connection and set boolean
    try
      {
      fc = (FileConnection)Connector.open("file:///"+filename);
      exists = fc.exists();
      if (fc != null) fc.close();
      }

    //***** Return the existence/non-existence
    catch (Exception exc) { }
    return exists;
    }

  //***************************************************************************
  //************************ public static boolean makeDir(
  //************************                 String dirname)
  public static boolean makeDir(String dirname)
    {
    //***** Create the file connection and boolean for return
    FileConnection fc = null;
    boolean exists = false;

    //***** Try to make and open the connection and set boolean
    try
      {
      fc = (FileConnection)Connector.open("file:///" + dirname);
      exists = fc.exists();
      // True only when this call created the folder; an existing folder and any error both give
      // false.
      if (!exists) fc.mkdir();
      if (fc != null) fc.close();
      }

    //***** Return false on any error
    catch (Exception exc)
		{
		return false;
		}

	//***** If the directory did not exist and we made it, return true
    if (!exists) return true;

	//***** Otherwise return false - the dir already existed
	return false;
    }

 //***************************************************************************
  //************************ public static boolean dirExists(
  //************************                 String dirname)
  public static boolean dirExists(String dirname)
    {
    //***** Create the file connection and boolean for return
    FileConnection fc = null;
    boolean exists = false;

    //***** Try to make and open the connection and set boolean
    try
      {
      fc = (FileConnection)Connector.open("file:///" + dirname);
      exists = fc.exists();
      // exists() is true for a file as well as a folder of that name.
      fc.close();
      }

    catch (Exception exc)
		{
		return false;
		}

	//***** Return whether the directory exists
    return exists;
    }

  //***************************************************************************
  //************************ public static boolean saveFile(String filename,
  //************************                               Image image,
  //************************                               boolean create,
  //************************                               boolean[] saved)
  public static boolean saveFile(String filename, Image image, boolean create,
	boolean[] saved)
    {
    //***** Create the file connection and stream
    FileConnection fc = null;
	// create must match the file: fc.create() fails on a file that exists, and opening the stream
	// fails on one that does not, and either way false is returned.
	DataOutputStream os = null;

	//***** Try to make and open the connection
    try
      {
      //***** Open the file connection
      fc = (FileConnection)Connector.open("file:///" + filename, Connector.WRITE);

      //***** If it is new, create it
      if (create) fc.create();

	  //***** Get the image as a byte buffer and write it to the file stream
      byte[] imageBytes = Encoder.toPNG(image);
	  os = fc.openDataOutputStream();
	  os.write(imageBytes);
      os.flush();

      //***** Close the stream and the connection
      if (os != null) os.close();
      if (fc != null) fc.close();
	  }

	//***** If there was an exception, flag the failure
	catch (Exception exc)
	  {
	  //***** Close the stream and the connection if they were opened
	  try { if (os != null) os.close(); if (fc != null) fc.close(); } catch (Exception closeExc) { }
	  // saved[0] mirrors the return value, so the caller must pass an array of at least one
	  // element.
	  saved[0] = false;
	  return false;
	  }

    //***** When we get here, the data was written successfully
    saved[0] = true;
    return true;
    }

  //***************************************************************************
  //************************ public static Image openFile(String filename)
  public static Image openFile(String filename)
    {
    //***** Create the file connection and stream
    FileConnection fc = null;
	DataInputStream fis = null;
	Image image = null;

    //***** Open the connection and read stream
    try
      {
      fc = (FileConnection)Connector.open("file:///" + filename, Connector.READ);
	  fis = fc.openDataInputStream();
	  // Decodes whatever formats the device supports; MIDP requires only PNG, so BMP, GIF or JPEG
	  // files offered by the list may fail here and return null.
	  image = Image.createImage(fis);

      //***** Close only if it is not closed
      if (fis != null) fis.close();
      if (fc != null) fc.close();
      }

    //***** If there was an error, close what was opened and return no image
    catch (Exception exc)
      {
      try { if (fis != null) fis.close(); if (fc != null) fc.close(); } catch (Exception closeExc) { }
      return null;
      }

    //***** Return the image
    return image;
    }
  }
