/*
 * Identifies a configuration file by a forward-slash path plus its owning project. It builds that
 * identity from a process model version and a file path.
 */
package ch.veltavan.ivy.web.ide.rest.configuration;

import static io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.web.ide.rest.project.ProjectIdentifier;

import io.swagger.v3.oas.annotations.media.Schema;

import java.nio.file.Path;

public record ConfigurationIdentifier(@Schema(requiredMode = REQUIRED) String path,
        @Schema(requiredMode = REQUIRED) ProjectIdentifier project)
{

  public static ConfigurationIdentifier of(IProcessModelVersion pmv, Path path)
  {
    var prjDir = Path.of(pmv.getProjectDirectory());
    // A path under the project directory is made relative. For example, directory /prj with
    // /prj/config/variables.yaml gives config/variables.yaml. Any other path is kept unchanged.
    if (path.startsWith(prjDir))
    {
      path = prjDir.relativize(path);
    }
    // Backslashes become forward slashes, so Windows separators give the same string.
    return new ConfigurationIdentifier(
            path.toString().replace("\\", "/"),
            ProjectIdentifier.of(pmv)
    );
  }

  @Schema(requiredMode = REQUIRED)
  @Override
  public String path()
  {
    return path;
  }

  @Schema(requiredMode = REQUIRED)
  @Override
  public ProjectIdentifier project()
  {
    return project;
  }

}
