/*
 * Recognises process files by name. A resource counts only if it is an IFile whose name ends with
 * .p.json, ignoring case.
 */
package ch.veltavan.ivy.process;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

public interface ProcessNameExtensions
{
  static final String EXTENSION_WITHOUT_DOT = "p.json";
  static final String EXTENSION = "." + EXTENSION_WITHOUT_DOT;
  
  static boolean isProcess(IResource res)
  {
    if (!(res instanceof IFile))
    {
      return false;
    }
    // Example: Order.P.JSON matches, while a folder named x.p.json fails the IFile check above.
    return StringUtils.endsWithIgnoreCase(res.getName(), EXTENSION);
  }
}
