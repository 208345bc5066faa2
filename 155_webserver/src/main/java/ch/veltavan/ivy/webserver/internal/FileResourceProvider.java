package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.ISession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * This class holds functionality to get certain real resources from the server file system.
 */
public class FileResourceProvider
{
  /**
   * Gets a stream for a file of the application or session file area.
   * @param application, mandatory application context
   * @param session, session whose file area is used for session/xyz requests
   * @param fileNameRaw, mandatory file reference, at least application/xyz or session/xyz expected
   * @return a file input stream for the matching server resource
   * @throws FileNotFoundException
   * @throws PersistencyException
   * @category INTERNAL
   */
  public static InputStream getResourceStreamFor(IApplication application, ISession session, String fileNameRaw) throws PersistencyException, FileNotFoundException
  {
    // The leading '/' is optional. After it is cut, the first '/' must be at index 4 or later:
    // index 11 for "application/x", 7 for "session/x". A path without any '/' gives -1 and is
    // rejected.
    assert fileNameRaw != null && fileNameRaw.length() > 4 : "File path must not be empty";
    if (fileNameRaw.startsWith("/"))
    {
      fileNameRaw = fileNameRaw.substring(1);
    }
    if (fileNameRaw.indexOf('/') < 4)
    {
      String errMsg = "Invalid prefix for file request!";
      assert false : errMsg;
      throw new PersistencyException(errMsg);
    }

    File file = null;
    if (fileNameRaw.startsWith("application"))
    {
      String relativePath = fileNameRaw.substring("application".length());
      // Any ".." segment, split on '/' or '\', ends the request with FileNotFoundException. No
      // other path check is made here.
      checkStaysInArea(relativePath, fileNameRaw);
      file = new File(application.getFileArea(), relativePath);
    }
    else if (fileNameRaw.startsWith("session"))
    {
      String relativePath = fileNameRaw.substring("session".length());
      checkStaysInArea(relativePath, fileNameRaw);
      file = new File(application.getSessionFileArea(session), relativePath);
    }
    else
    {
      throw new FileNotFoundException("Unknown file request path prefix: " + fileNameRaw);
    }
    
    // A missing file gives FileNotFoundException with the requested name. The stream is opened
    // only for existing files and must be closed by the caller.
    if (!file.exists())
    {
      throw new FileNotFoundException(fileNameRaw);
    }
    return new FileInputStream(file);
  }

  private static void checkStaysInArea(String relativePath, String fileNameRaw) throws FileNotFoundException
  {
    for (String segment : relativePath.split("[/\\\\]"))
    {
      if ("..".equals(segment))
      {
        throw new FileNotFoundException(fileNameRaw);
      }
    }
  }

}
