/*
 * Recognizes form files: a resource counts only when it is a file whose name ends in ".f.json",
 * ignoring case, so "Login.F.JSON" qualifies and a folder never does.
 */
package ch.veltavan.ivy.dialog.configuration;

import org.apache.commons.lang3.Strings;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

public interface FormNameExtensions
{
  public static final String EXTENSION_WITHOUT_DOT = "f.json";
  public static final String EXTENSION = "." + EXTENSION_WITHOUT_DOT;
  public static boolean isForm(IResource resource)
  {
    if (!(resource instanceof IFile))
    {
      return false;
    }
    return Strings.CI.endsWith(resource.getName(), EXTENSION);
  }
}
