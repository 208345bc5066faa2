/*
 * Parses iar URIs by finding the first .iar/ in the path. The text before it names the archive
 * file on disk, and the text after it is the entry path inside the archive. Also builds iar root
 * URIs from local files and returns null-file-system stores for entries that do not exist.
 */
package ch.veltavan.ivy.persistence.ivyarchive.internal;

import java.net.URI;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.IFileSystem;
import org.eclipse.core.internal.filesystem.NullFileSystem;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class IvyArchiveInternalUtils {
  
  static final String SEPERATOR = "/";
  private static final String FILE_NAME_PREFIX = ".iar"+ SEPERATOR;
  /**
   * .iar/ is five characters, so adding this to the match index skips past the slash.
   */
  private static final int FILE_NAME_PREFIX_LENGTH = FILE_NAME_PREFIX.length();

  private IvyArchiveInternalUtils() {
    /* Don't use constructor for static classes */
  }
  
  /**
   * @param uri The "virtual" iar Uri
   * @return The cached (temp) file representation
   */
  public static URI getIvyArchiveFileUri(URI uri)
  {
    String iarPath = uri.getRawPath();
    int separatorIndex = iarPath.indexOf(FILE_NAME_PREFIX);
    if (separatorIndex > 0) {
      iarPath = iarPath.substring(0, separatorIndex + ".iar".length());
    }
    
    return URI.create("file://" + iarPath);
  }
  

  public static URI getIvyArchiveRootUri(URI uri) {
    String iarPath = uri.getRawPath();
    int separatorIndex = iarPath.indexOf(FILE_NAME_PREFIX);
    if (separatorIndex > 0) {
      iarPath = iarPath.substring(0, separatorIndex + FILE_NAME_PREFIX_LENGTH);
      return URI.create("iar://" + iarPath);
    }
    throw new IllegalArgumentException("Could not found 'ivy archive file' ("+FILE_NAME_PREFIX+") in given Uri: " + uri);
  }
  
  /*
   * should not we check that iar root uri ("/a.iar/") is exactly the scheme specific part of the uri ?
   */
  public static IPath getContentPath(URI uri) {
    // Uses the decoded path, whereas the archive URIs above use the raw path, so escaped
    // characters in entry names come back decoded.
    String path = uri.getPath();
    int separatorIndex = path.indexOf(FILE_NAME_PREFIX);
    if (separatorIndex > 0) {
      String binaryPath = path.substring(separatorIndex + FILE_NAME_PREFIX_LENGTH);
      return new Path(binaryPath);
    }
    throw new IllegalArgumentException("Could not found 'ivy archive file' ("+FILE_NAME_PREFIX+") in given Uri: " + uri);
  }
  
  public static IFileStore getNullFileSystemItem(URI uri)
  {
    IFileSystem instance = NullFileSystem.getInstance();
    // Falls back to a new instance when the shared NullFileSystem has not been created yet.
    if (instance == null) {
      instance = new NullFileSystem();
    }
    return instance.getStore(uri);
  }

  public static URI getIvyArchiveRootUri(java.nio.file.Path file)
  {
    return URI.create("iar://" + file.toFile().toURI().getRawPath() + "/");
  }
}
