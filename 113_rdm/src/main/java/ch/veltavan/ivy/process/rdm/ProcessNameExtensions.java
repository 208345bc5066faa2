package ch.veltavan.ivy.process.rdm;

import org.apache.commons.lang3.Strings;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

/**
 * Adds support for the file extension {@value EXTENSION}
 */
public interface ProcessNameExtensions
{
  /**
   * File extension for the process json file format.
   */
  String EXTENSION_WITHOUT_DOT = "p.json";

  /**
   * File extension for the process file format.
   */
  String EXTENSION = '.' + EXTENSION_WITHOUT_DOT;

  /**
   * @param resource
   * @return true if the given resource is a file whose name ends with {@link #EXTENSION} (ignoring case)
   */
  static boolean isProcess(IResource resource)
  {
    // Folders and projects never count, even when their name ends with ".p.json".
    if (!(resource instanceof IFile))
    {
      return false;
    }
    // Case-insensitive, so "Main.P.JSON" matches as well.
    return Strings.CI.endsWith(resource.getName(), EXTENSION);
  }

}
