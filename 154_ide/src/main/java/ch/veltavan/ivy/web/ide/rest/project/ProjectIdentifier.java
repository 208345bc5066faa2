/*
 * Names a project version by application name and version name for REST exchange, and resolves
 * that pair back to the live version.
 */
package ch.veltavan.ivy.web.ide.rest.project;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.web.ide.project.ProjectService;

import io.swagger.v3.oas.annotations.media.Schema;

public record ProjectIdentifier
(
  @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
  String app,
  @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
  String pmv,
  boolean isIar
)
{
  public static ProjectIdentifier of(IProcessModelVersion pmv)
  {
    // isIar is derived from the project directory by ProjectService.
    var isIar = ProjectService.isIar(pmv.getProjectDirectory());
    return new ProjectIdentifier(pmv.getApplication().getName(), pmv.getName(), isIar);
  }

  public IProcessModelVersion toPmv()
  {
    return pmvOf(app, pmv);
  }

  public static IProcessModelVersion pmvOf(String app, String pmv)
  {
    // Throws NoSuchElementException when the application is unknown or has no version of that
    // name. If several versions match, findAny may return any of them.
    return ((IApplication) IApplicationRepository.instance().findByName(app)
      .orElseThrow())
      .getProcessModelVersions()
      .filter(p -> p.getName().equals(pmv))
      .findAny().orElseThrow();
  }
}
