package common.attachments;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A file attached to an item or a message: its name and either its bytes or the path of the file holding them.
 */
public class AttachmentFile
{
  private final String name;
  private final byte[] data;
  private final File file;
  
  public AttachmentFile(String name, byte[] data)
  {
    this.name = name;
    this.data = data;
    this.file = null;
  }
  
  public AttachmentFile(File file)
  {
    this.name = file.getName();
    this.data = null;
    this.file = file;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  /** The file holding the bytes, null for an attachment held in memory. */
  public File getFile()
  {
    return this.file;
  }
  
  public long getSize()
  {
    // The size of a file-backed attachment is read from disk at each call. File.length() gives 0
    // for a file that does not exist.
    return this.data != null ? this.data.length : this.file.length();
  }
  
  public byte[] getData()
    throws IOException
  {
    // A file-backed attachment is read in full at each call, so the bytes are those the file holds
    // at that moment.
    return this.data != null ? this.data : Files.readAllBytes(this.file.toPath());
  }
  
  public String toString()
  {
    return this.name;
  }
}
