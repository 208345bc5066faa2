/*
 * Builds the JSON view of a user dialog: its form identifier, simple name, namespace, a short view
 * path, view technology id and the view file's location URI.
 */
package ch.veltavan.ivy.web.ide.rest.hd;

import static io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;

import io.swagger.v3.oas.annotations.media.Schema;

import org.apache.commons.lang3.Strings;
import org.eclipse.core.runtime.IPath;

public record HdBean(
    @Schema(requiredMode = REQUIRED)
    FormIdentifier identifier,
    @Schema(requiredMode = REQUIRED)
    String name,
    String namespace,
    @Schema(requiredMode = REQUIRED)
    String path,
    String type,
    String uri)
{
  public static HdBean of(IUserDialog hd)
  {
    var pmv = hd.getProcessModelVersion();
    return of(hd, pmv);
  }

  public static HdBean of(IUserDialog hd, IProcessModelVersion pmv)
  {
    return new HdBean(FormIdentifier.of(hd, pmv),
            hd.getSimpleName(),
            hd.getNamespace(),
            toHdPath(hd),
            hd.getViewTechnologyId(),
            hd.getViewFile().getLocationURI().toString());
  }
  
  /**
   * Drops a leading src_hd segment, matched without regard to case, and a trailing .f.json. For
   * example, src_hd/a/b/Form1/Form1.f.json becomes a/b/Form1/Form1. Any other layout, such as
   * another first folder or file extension, returns null.
   */
  private static String toHdPath(IUserDialog hd)
  {
    IPath formPath = hd.getViewFile().getProjectRelativePath();
    if ("src_hd".equalsIgnoreCase(formPath.segment(0)))
    {
      String path = formPath.removeFirstSegments(1).toPortableString();
      if (path.endsWith(".f.json"))
      {
        return Strings.CS.removeEnd(path, ".f.json");
      }
    }
    return null;
  }
}
