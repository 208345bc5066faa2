/*
 * Finds the file system entry that holds one version of a process model inside the model's
 * directory.
 */
package ch.veltavan.ivy.application.restricted;

import java.io.File;

public class ProcessModelFile
{
  private final File processModelDir;

  public ProcessModelFile(File processModelDir)
  {
    super();
    this.processModelDir = processModelDir;
  }

  /**
   * For version 3 it prefers folder 3, then 3.iar, then 3.zip; if none exists, the missing folder
   * 3 is returned, and a null directory gives null.
   */
  public File findPmv(int version)
  {
    if (processModelDir == null)
    {
      return null;
    }
    var versionStr = Integer.toString(version);
    var dir = new File(processModelDir, versionStr);
    if (!dir.exists())
    {
      var iar = new File(processModelDir, versionStr + ".iar");
      if (iar.exists())
      {
        return iar;
      }
      var zip = new File(processModelDir, versionStr + ".zip");
      if (zip.exists())
      {
        return zip;
      }
    }
    return dir;
  }
}
