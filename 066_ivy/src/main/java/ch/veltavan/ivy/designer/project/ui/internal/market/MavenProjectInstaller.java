/*
 * Market installer that imports ivy archive projects, resolved as Maven artifacts, into the
 * workspace without touching any pom.xml. installConfig offers one checkbox per project keyed by
 * artifact id. When the installer runs, getUpdatedConfig applies the user's choices to the
 * payload, and only checked projects are resolved. A resolved archive that is already a workspace
 * archive project is not imported again but gets a forced Maven update instead. The run happens
 * inside a temporary auto-import context from MavenPreferences.
 */
package ch.veltavan.ivy.designer.project.ui.internal.market;

import ch.veltavan.ivy.designer.m2e.M2eProjectIntegration;
import ch.veltavan.ivy.designer.preferences.maven.MavenPreferences;
import ch.veltavan.ivy.designer.project.ui.internal.market.maven.Artifact;
import ch.veltavan.ivy.designer.project.ui.internal.market.maven.MavenArtifactResolver;
import ch.veltavan.ivy.market.installer.InstallConfig;
import ch.veltavan.ivy.market.installer.InstallContext;
import ch.veltavan.ivy.market.installer.InstallerData;
import ch.veltavan.ivy.market.installer.MarketProductInstaller;
import ch.veltavan.ivy.persistence.ivyarchive.IvyArchiveUtils;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.log.Logger;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.model.Repository;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Import maven project dependencies as projects (as far as possible and necessary).
 */
public class MavenProjectInstaller implements MarketProductInstaller
{

  private static final Logger LOGGER = Logger.getLogger(MavenProjectInstaller.class);

  @Override
  public String id()
  {
    return "maven-import";
  }

  @Override
  public String description()
  {
    return "Imports IvyProjects into your workspace without actually adding dependencies to it into your project pom.xml. "
            + "This is handy to integrate large demo projects into your workspace.";
  }

  @Override
  public Class<?> payload()
  {
    return Config.class;
  }

  @Override
  public void execute(InstallContext context)
  {
    MavenPreferences.enableAutoImportTemporaryContext()
            .runInContext(() -> executeInContext(context));
  }

  private void executeInContext(InstallContext context)
  {
    // Projects carry the user's import choices from here on.
    Config config = getUpdatedConfig(context);
    var projects = config.projects;
    try
    {
      if (projects.isEmpty())
      {
        return;
      }
      
      // Only projects still marked for import are resolved.
      List<Path> iarProjects = resolveMaven(projects, config.repositories, context.monitor);
      var existing = new ArrayList<IProject>();
      // Matching uses Path equality, so only an archive project whose file is exactly a resolved
      // path is treated as existing and dropped from the import list.
      getWorkspaceIARs().forEach(iar ->
      {
        var uri = IvyArchiveUtils.getIvyArchiveFile(iar.getLocationURI());
        if (iarProjects.remove(uri))
        {
          existing.add(iar);
          LOGGER.info("Skipping import of already existing workspace archive: " + iar);
        }
      });
      // Imports the remaining archive paths as archive projects; the list may be empty when all
      // were already present.
      IIvyProjectManager.instance()
              .importer()
              .ivyArchives(iarProjects.toArray(Path[]::new))
              .run();

      updateMavenDeps(existing, context.monitor);
    }
    catch (CoreException ex)
    {
      throw new RuntimeException("Failed to import maven IAR projects '" + projects + "' into workspace.", ex);
    }
  }
  
  private Config getUpdatedConfig(InstallContext context)
  {
    Config config = context.data.payload(Config.class);
    // XOR selects projects whose dialog value differs from their flag, e.g. default true and an
    // unchecked box give false ^ true = true, so that project is flipped. The cast requires
    // BOOLEAN values, and projects sharing an artifact id share one value.
    var projectsToUpdate = config.projects.stream()
        .filter(project -> context.installConfig.values().stream()
            .filter(configValue -> configValue.key().equals(project.artifactId))
            .anyMatch(configValue -> (boolean)configValue.value() ^ project.importInWorkspace))
        .collect(Collectors.toList());
    
    // Flipped after collecting, so the payload's Project objects are changed in place and not
    // while they are being streamed.
    for (Project project : projectsToUpdate)
    {
      project.importInWorkspace = !project.importInWorkspace;
    }
    return config;
  }

  @Override
  public InstallConfig installConfig(InstallerData data)
  {
    Config config = data.payload(Config.class);
    // One BOOLEAN entry per project, keyed by artifact id, with its current import flag as the
    // initial value.
    List<InstallConfig.ConfigValue> values = config.projects.stream()
        .map(project -> new InstallConfig.ConfigValue(
            project.artifactId,
            project.importInWorkspace,
            InstallConfig.ConfigValue.ConfigType.BOOLEAN,
            keyToLabel(project.artifactId)))
        .collect(Collectors.toList());
    
    return new InstallConfig(
            values,
            "Projects that will be imported:", 
            "The following projects will be imported into workspace. Unchecked projects will not be imported.");
  }

  private static String keyToLabel(String value)
  {
    // Splits by character type and drops lone hyphens, e.g. demo-app gives "Demo App" and
    // myDemoApp gives "My Demo App".
    return Arrays.stream(StringUtils.splitByCharacterTypeCamelCase(value))
            .filter(word -> !Objects.equals(word, "-"))
            .map(StringUtils::capitalize)
            .collect(Collectors.joining(" "));
  }

  private static List<Path> resolveMaven(List<Project> workspace, List<Repository> repos, IProgressMonitor monitor)
  {
    var resolver = new MavenArtifactResolver();
    repos.forEach(repo -> resolver.useRepo(repo.getId(), repo.getUrl()));
    resolver.useLocalRepo();
    // The returned list is later shrunk by remove in executeInContext.
    return workspace.stream()
            .filter(p -> p.importInWorkspace)
            .map(MavenProjectInstaller::toArtifact)
            .map(artifact -> resolver.resolveArtifact(artifact, monitor))
            .collect(Collectors.toList());
  }

  private static Artifact toArtifact(Project dep)
  {
    return new Artifact(dep.groupId, dep.artifactId, dep.version, dep.type);
  }

  private static Stream<IProject> getWorkspaceIARs()
  {
    // All ivy projects in the workspace whose project is an ivy archive.
    return IIvyProjectManager.instance()
            .getIvyProjects()
            .stream()
            .map(IIvyProject::getProject)
            .filter(IvyArchiveUtils::isIvyArchiveProject);
  }

  private static void updateMavenDeps(List<IProject> existing, IProgressMonitor monitor)
  {
    // The forced update runs synchronously and only when at least one archive was skipped.
    if (!existing.isEmpty())
    {
      M2eProjectIntegration
              .update(existing.toArray(IProject[]::new))
              .forced()
              .runSync(monitor);
    }
  }

  public static class Config
  {
    @JsonPropertyDescription("maven repositories where the projects are available")
    public List<Repository> repositories = new ArrayList<>();
    @JsonPropertyDescription("ivy projects as maven dependencies")
    @JsonProperty(required=true)
    public List<Project> projects = new ArrayList<>();
  }
  
  /**
   * Jackson-bound description of one archive project; type defaults to iar and importInWorkspace
   * defaults to true.
   */
  public static class Project
  {
    @JsonPropertyDescription("maven group id")
    @JsonProperty(required=true)
    public String groupId;
    @JsonPropertyDescription("maven artifact id")
    @JsonProperty(required=true)
    public String artifactId;
    @JsonPropertyDescription("maven version")
    @JsonProperty(required=true)
    public String version;
    @JsonPropertyDescription("maven type")
    @JsonProperty(defaultValue=Defaults.TYPE)
    public String type = Defaults.TYPE;
    @JsonPropertyDescription("wether project should be imported or not")
    @JsonProperty(defaultValue=Defaults.IMPORT)
    public boolean importInWorkspace = Boolean.parseBoolean(Defaults.IMPORT);
  }
  
  /**
   * Defaults are strings because annotation values must be compile-time constants; the boolean
   * default is parsed from the same constant.
   */
  interface Defaults
  {
    String TYPE = "iar";
    String IMPORT = "true";
  }
}
