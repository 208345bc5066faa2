/*
 * Recognises form files by name. Only an IFile counts, so other resource types and null return
 * false, and the name must end in .f.json in any letter case.
 */
package ch.veltavan.ivy.dialog.form.rdm;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

public interface FormNameExtensions
{

  String EXTENSION_WITHOUT_DOT = "f.json";

  String EXTENSION = "." + EXTENSION_WITHOUT_DOT;

  public static boolean isForm(IResource resource)
  {
    if (!(resource instanceof IFile))
    {
      return false;
    }
    return StringUtils.endsWithIgnoreCase(resource.getName(), EXTENSION);
  }

}
