/*
 * Recognises form files: only file resources whose name ends with .f.json, ignoring case, count,
 * so folders never match.
 */
package ch.veltavan.ivy.dialog.configuration;

import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.Resource;

import org.apache.commons.lang3.Strings;

public interface FormNameExtensions
{
  String EXTENSION_WITHOUT_DOT = "f.json";
  static String EXTENSION = "."+EXTENSION_WITHOUT_DOT;

  static boolean isForm(Resource res)
  {
    if (!(res instanceof FileResource))
    {
      return false;
    }
    return Strings.CI.endsWith(res.name(), FormNameExtensions.EXTENSION);
  }
}
