/*
 * Lets a Swing file chooser show folders and any file whose lower-cased name ends in one of the
 * listed extensions.
 */
package common.filter;

import java.io.File;
import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter for the extensions of a ';'-separated list (".vcs;.ics"); folders always pass.
 */
public class ExtensionFileFilter
  extends FileFilter
{
  private String[] extensions;
  private String description;
  
  public ExtensionFileFilter(String extensions, String description)
  {
    this.extensions = extensions.toLowerCase().split(";");
    this.description = description;
  }
  
  public boolean accept(File f)
  {
    if (f.isDirectory()) {
      return true;
    }
    String name = f.getName().toLowerCase();
    for (int i = 0; i < this.extensions.length; i++) {
      // Zero-length entries, e.g. between ";;", are skipped, and spaces around an entry are
      // trimmed before matching.
      if ((this.extensions[i].length() > 0) && (name.endsWith(this.extensions[i].trim()))) {
        return true;
      }
    }
    return false;
  }
  
  public String getDescription()
  {
    return this.description;
  }
}
