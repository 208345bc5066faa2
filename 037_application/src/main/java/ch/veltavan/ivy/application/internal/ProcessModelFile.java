package ch.veltavan.ivy.application.internal;

import java.io.File;

/**
 * Locator for process model versions within the file system.
 * 
 * <p>Finds the version directory; if it does not exist,
 * a pre-packed iar/zip file is used instead.
 */
public class ProcessModelFile
{
  private final File processModelDir;

  public ProcessModelFile(File processModelDir)
  {
    this.processModelDir = processModelDir;
  }

  /**
   * @return the version directory; an iar/zip file; or null
   */
  public File findPmv(int version)
  {
    if (processModelDir == null)
    {
      return null;
    }
    
    var versionStr = Integer.toString(version);
    var dir = new File(processModelDir, versionStr);
    // An existing version directory wins. Otherwise .iar is tried before .zip.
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
    // If neither archive exists, the missing directory is still returned, so callers must check
    // exists().
    return dir;
  }
}
