package ch.veltavan.ivy.project.model;

import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.RootFolder;

import java.nio.file.Path;

public interface ProjectFileSystem
{
  /**
   * @return the root of the project file system which either points into 
   *   the root of the IAR (IAR project file system) or the project root (default)
   */
  RootFolder root();
  
  /**
   * To validate the IAR, we might always require the ZIP file system of the IAR file,
   * no matter if the IAR resides within a default project or a IAR project file system
   * 
   * @return ZIP filesystem on the IAR file from default project file system, or the
   *  root of the IAR project filesystem, depending on how this project is mounted.
   */
  default FolderResource archiveRoot()
  {
    // Without a separate archive view, the archive root is the same folder as root().
    return root();
  }
  
  /**
   * @return true depending if we are working on a IAR projet file system mount or
   *  on a default project.
   */
  boolean isIar();

  /**
   * Closes the project file system.
   */
  void close();

  /**
   * Plain path of the mounted project or IAR file, independent of the resource view that root()
   * returns.
   */
  Path rootPath();
}
