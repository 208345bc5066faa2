/*
 * Builds the JSON view of one project version from its library configuration, data class namespace
 * and location. Versions without a library configuration yield null, which the list endpoints
 * filter out. Dependencies are filled only on request, as identifiers of directly required
 * projects.
 */
package ch.veltavan.ivy.web.ide.rest.project;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

public record ProjectBean
(
  @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
  String artifactId,
  @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
  String groupId,
  @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
  ProjectIdentifier id,
  @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
  String version,
  @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
  boolean isDeletable,
  @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
  String defaultNamespace,
  @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
  String projectDirectory,
  @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
  List<ProjectIdentifier> dependencies,
  @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
  String errorMessage
)
{
  public static ProjectBean of(IProcessModelVersion pmv)
  {
    return of(pmv, false);
  }
  
  public static ProjectBean of(IProcessModelVersion pmv, boolean withDependencies)
  {
    var libConfig = ILibraryConfiguration.of(pmv.project());
    // Returning null instead of throwing lets the list endpoints skip versions that have no
    // library configuration.
    if (libConfig == null)
    {
      return null;
    }
    String artifactId = libConfig.getId().id();
    String groupId = libConfig.getId().groupId();
    String version = libConfig.getVersion().getRaw();
    // The project counts as deletable only when no other project directly depends on it.
    boolean isDeletable = libConfig.dependencies().directlyDependent().isEmpty();
    var defaultNamespace = IProjectDataClassManager.of(pmv.project()).getDefaultNamespace();
    var id = ProjectIdentifier.of(pmv);
    List<ProjectIdentifier> dependencies = toDependencies(libConfig, withDependencies);
    return new ProjectBean(artifactId, groupId, id, version, isDeletable, defaultNamespace,
            pmv.getProjectUri().getPath(), dependencies, pmv.getErrorMessage());
  }

  private static List<ProjectIdentifier> toDependencies(ILibraryConfiguration libConfig, boolean withDependencies)
  {
    // Without the flag the list is empty rather than null, so dependencies is always present.
    if (withDependencies)
    {
      return libConfig.dependencies().directlyRequired()
              .stream()
              .map(c -> IProcessModelVersion.of(c.project()))
              .map(ProjectIdentifier::of)
              .toList();
    }
    return List.of();
  }
}
