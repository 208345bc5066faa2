/*
 * Client-side path helpers: one decides whether a path string begins with a file system root, the
 * other joins a directory and a file name into an absolute path.
 */
package ch.veltavan.ivy.richdialog.client;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class UlcClientSideUtils {

  private UlcClientSideUtils() {/* Empty implementation */}

  public static boolean isRelative(String filepath) {
    List<File> fileSystemRoots = new ArrayList<File>();
    fileSystemRoots.addAll(Arrays.asList(File.listRoots()));
    for (Iterator<File> iterator = fileSystemRoots.iterator(); iterator.hasNext();) {
      File root = iterator.next();
      // Both casings of each root are tried, so "C:\" and "c:\" count as absolute; a root of "/"
      // matches any path starting with "/". An empty path matches no root and is reported as
      // relative.
      if (filepath.startsWith(root.getAbsolutePath().toUpperCase())) {
        return false;
      }
      if (filepath.startsWith(root.getAbsolutePath().toLowerCase())) {
        return false;
      }
    }
    return true;
  }

  public static String concatPathAndFile(String path, String file) {
    // A relative result is resolved against the process's working directory.
    return new File(path, file).getAbsolutePath();
  }

}
