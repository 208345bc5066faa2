/*
 * Carries the fields of a new project request, checks them against project formats and converts
 * them into project init parameters.
 */
package ch.veltavan.ivy.web.ide.rest.project;

import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.project.ProjectInitParameters;
import ch.veltavan.ivy.web.ide.validator.ArtifactValidator;

import io.swagger.v3.oas.annotations.media.Schema;

import java.nio.file.Path;

public record NewProjectParams
(
  @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
  String name,
  @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
  String groupId,
  @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
  String projectId,
  @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
  String defaultNamespace,
  String path
) implements ArtifactValidator
{
  /**
   * The location comes from the projectPath argument, not from the path field, and is passed on as
   * a URI.
   */
  public ProjectInitParameters toInitParams(Path projectPath)
  {
    return ProjectInitParameters.create(name)
      .groupId(groupId)
      .id(projectId)
      .defaultDataClassNamespace(defaultNamespace)
      .location(projectPath.toUri())
      .toParams();
  }

  @Override
  public void validateAndThrow()
  {
    validateAndThrow(CommonFormats.PROJECT_NAME, name);
    // Group ID and project ID share one format; the extra argument labels the group field in
    // messages.
    validateAndThrow(CommonFormats.PROJECT_ID, groupId, "Group ID");
    validateAndThrow(CommonFormats.PROJECT_ID, projectId);
    validateAndThrow(CommonFormats.DATACLASS_NAMESPACE, defaultNamespace, "Default Namespace");
  }
}
