/*
 * Client-side helper that answers server requests to check whether a path exists and to delete one
 * or several files. Deletion is limited to regular files whose canonical path lies under the
 * java.io.tmpdir directory. Every answer goes back through sendUIRequest as a callback name plus
 * an Anything value, and an exception in a handler is reported as onFailure with its message.
 */
package ch.veltavan.ulc.vwidget.client;

import com.solvozo.base.client.UIProxy;
import com.solvozo.base.shared.internal.Anything;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UIVFileUtilities extends UIProxy {

  public void handleULCRequest(String method, Anything value) {
    try {
      if (method.equals("checkPathExists")) {
        String path = (String) value.toString();
        checkPathExists(path);
      }
      else if (method.equals("deleteFile")) {
        String path = value.toString();
        deleteFile(path);
      }
    } catch (Exception e) {
      // Unknown method names are ignored without any reply.
      sendUIRequest("onFailure", new Anything(e.getMessage()));
    }
  }

  public void handleULCRequestWithList(String method, List<Anything> value) {
    try {
      if (method.equals("deleteFiles")) {
        List<String> paths = new ArrayList<String>();
        // Each list entry is turned into its string form before being used as a path.
        for (Anything item : value) {
          paths.add(item.toString());
        }
        deleteFiles(paths);
      }
    } catch (Exception e) {
      sendUIRequest("onFailure", new Anything(e.getMessage()));
    }
  }

  private void checkPathExists(String path) {
    File file = new File(path);
    boolean exist = file.exists();
    sendUIRequest("onCheckPathExists", new Anything(exist));
  }

  private void deleteFile(String path) {
    boolean isDeleted;
    File file = new File(path);
    if (path != null) {
      // A path outside the temp directory or not naming a regular file gets neither onDeleteFile
      // nor onFailure; on a failed delete the result is sent before the failure message.
      if (isUnderTempDir(path) && file.isFile()) {
        isDeleted = file.delete();
        sendUIRequest("onDeleteFile", new Anything(isDeleted));
        if (!isDeleted) {
          String msg = "Cannot delete file under path: " + path;
          sendUIRequest("onFailure", new Anything(msg));
        }
      }
    }
    else {
      String msg = "Path is null.";
      sendUIRequest("onFailure", new Anything(msg));
      sendUIRequest("onDeleteFile", new Anything(false));
    }
  }

  private void deleteFiles(List<String> paths) {
    try {
      boolean isDeleted;
      String notDeletedPath = "";
      if (paths != null) {
        for (String path : paths) {
          File file = new File(path);
          // Paths that are ineligible and paths whose delete returned false both end up in
          // notDeletedPath, one per line.
          if (isUnderTempDir(path) && file.isFile()) {
            isDeleted = file.delete();
            if (!isDeleted) {
              notDeletedPath += path + "\n";
            }
          }
          else {
            notDeletedPath += path + "\n";
          }
        }
        // One bad path makes the whole request fail: with two paths where only the second lies
        // outside the temp directory, the first is still deleted but the reply is onFailure
        // listing the second, then onDeleteFiles false.
        if (!notDeletedPath.equals("")) {
          String msg = "Cannot delete files: \n" + notDeletedPath;
          sendUIRequest("onFailure", new Anything(msg));
          sendUIRequest("onDeleteFiles", new Anything(false));
        }
        else {
          sendUIRequest("onDeleteFiles", new Anything(true));
        }
      }
      else {
        String msg = "Path list is null.";
        sendUIRequest("onFailure", new Anything(msg));
        sendUIRequest("onDeleteFiles", new Anything(false));
      }
    } catch (Exception e) {
      sendUIRequest("onFailure", new Anything(e.getMessage()));
      sendUIRequest("onDeleteFiles", new Anything(false));
    }
  }

  /**
   * Checks whether the path lies under the temp directory of the current OS;
   * only such files get deleted.
   */
  private boolean isUnderTempDir(String path) {
    try {
      // Canonical paths resolve "." and ".." and symbolic links, so /tmp/../etc/x becomes /etc/x
      // and fails the check.
      String tempDir = new File(getTempDirectory()).getCanonicalPath();
      // A trailing separator is added so a sibling such as /tmpfoo/a does not match a temp
      // directory of /tmp; an IOException during resolution counts as outside.
      return new File(path).getCanonicalPath().startsWith(
          tempDir.endsWith(File.separator) ? tempDir : tempDir + File.separator);
    } catch (IOException e) {
      return false;
    }
  }

  private String getTempDirectory() {
    // Reads the JVM's temp directory property at each call, so a change to the property affects
    // later checks.
    return System.getProperty("java.io.tmpdir");
  }

  private void sendUIRequest(String method, Anything value) {
    invokeULC("handleUIRequest", new Object[]{method, value});
  }
}
