package ch.veltavan.io;

import java.io.File;
import java.io.IOException;

/**
 * Helpers for file names.
 */
public final class FilenameUtils {
  private FilenameUtils() {
  }

  /**
   * @return the name without its last extension, e.g. <code>Stub</code> for
   *         <code>Stub.java</code>; a name without '.' is returned as it is
   */
  public static String getFileNameWithoutExtension(String fileName) {
    int pos = fileName.lastIndexOf('.');
    return pos < 0 ? fileName : fileName.substring(0, pos);
  }

  /**
   * @return true if the file name is no absolute path
   */
  public static boolean isRelative(String fileName) {
    return !new File(fileName).isAbsolute();
  }

  /**
   * @return the path of the file relative to the directory, both taken in their canonical form,
   *         with the system's separator
   */
  public static String getRelativePath(File directory, File file) throws IOException {
    return directory.getCanonicalFile().toPath().relativize(file.getCanonicalFile().toPath()).toString();
  }
}
