/*
 * Provides a project conversion that raises the project-build-plugin version in the project's
 * library configuration to the fixed latest version. canRun and convert each look the
 * configuration up again through getProjectBuildPlugin and wrap it in
 * UpdateProjectBuildPluginVersion, which both compares and writes the version.
 */
package ch.veltavan.ivy.library.maven.plugin;

import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.ILibraryConfigurationManager;
import ch.veltavan.ivy.library.IProjectLibraryConfigurationManager;
import ch.veltavan.ivy.library.restricted.UpdateProjectBuildPluginVersion;
import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;

import java.util.Optional;
import java.util.Set;

public class UpdateProjectBuildPluginConversion implements ProjectConversion
{
  @Override
  public String name()
  {
    return "Update project-build-plugin to latest version";
  }
  
  @Override
  public boolean canRun(ProjectConversionContext context)
  {
    // False when the project has no library configuration, otherwise whether the plugin version is
    // older than the latest.
    return getProjectBuildPlugin(context)
            .map(UpdateProjectBuildPluginVersion::isOutdatedVersion)
            .orElse(false);
  }
  
  @Override
  public void convert(ProjectConversionContext context)
  {
    Optional<UpdateProjectBuildPluginVersion> plugin = getProjectBuildPlugin(context);
    if (plugin.isPresent())
    {
      UpdateProjectBuildPluginVersion pbpv = plugin.get();
      pbpv.updateToLatestVersion();
      // latestVersion is a constant, so this message names the target version even when the POM
      // had no plugin entry to change.
      context.log().info("Updating project-build-plugin to version " + pbpv.latestVersion());
    }
  }
  
  private Optional<UpdateProjectBuildPluginVersion> getProjectBuildPlugin(ProjectConversionContext context)
  {
    var libManager = ILibraryConfigurationManager.instance();
    var libProject = libManager.getProjectDataModelFor(context.project());
    Set<ILibraryConfiguration> libModels = libProject.getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT).getModels();
    // Only the current project is searched; if the set holds several configurations, the one its
    // iterator yields first is used.
    ILibraryConfiguration libConfig = libModels.isEmpty() ? null : libModels.iterator().next();
    return Optional.ofNullable(libConfig)
            .map(UpdateProjectBuildPluginVersion::new);
  }
}
