/*
 * Market installer that adds the Maven repositories and dependencies from its payload to the
 * target project's pom.xml. It then makes Maven pick them up and syncs the library configuration
 * with the runtime configuration. The whole run happens inside a temporary auto-import context
 * from MavenPreferences. Repositories are written first, then dependencies. Then the Maven nature
 * is enabled, or the project is force-updated if it already has the nature. Any CoreException
 * along the way becomes a RuntimeException that names the dependencies and the pom.
 */
package ch.veltavan.ivy.designer.project.ui.internal.market;

import ch.veltavan.ivy.designer.m2e.M2eProjectIntegration;
import ch.veltavan.ivy.designer.preferences.maven.MavenPreferences;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.internal.LibraryConfiguration;
import ch.veltavan.ivy.market.installer.InstallContext;
import ch.veltavan.ivy.market.installer.MarketProductInstaller;
import ch.veltavan.ivy.project.m2e.MavenNature;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.maven.model.Dependency;
import org.apache.maven.model.Repository;
import org.apache.maven.model.RepositoryBase;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.ltk.core.refactoring.TextChange;

/**
 * Updates a Maven pom.xml with specific dependency
 */
public class MavenDependencyInstaller implements MarketProductInstaller
{

  @Override
  public String id()
  {
    return "maven-dependency";
  }

  @Override
  public String description()
  {
    return "Adds Maven dependencies to an existing project pom.xml. You may use it to integrate existing frameworks and drivers from the Maven ecosystem.";
  }

  @Override
  public Class<?> payload()
  {
    return Config.class;
  }

  @Override
  public boolean needsTargetProject()
  {
    return true;
  }

  @Override
  public void execute(InstallContext context)
  {
    MavenPreferences.enableAutoImportTemporaryContext()
            .runInContext(() -> executeInContext(context));
  }

  private void executeInContext(InstallContext context)
  {
    Config config = context.data.payload(Config.class);
    var deps = config.dependencies;
    // With no dependencies nothing is written, even when repositories are given.
    if (deps.isEmpty())
    {
      return;
    }
    var subMonitor = SubMonitor.convert(context.monitor, 2);
    var project = context.eclipseProject;
    var pom = project.getFile("pom.xml");
    try
    {
      addRepositories(pom, config.repositories, subMonitor);
      addDependencies(pom, deps, subMonitor);
      resolveDeps(project, subMonitor);
      // The cast requires that ILibraryConfiguration.of returns the LibraryConfiguration
      // implementation; otherwise a ClassCastException escapes, since only CoreException is
      // caught.
      var libCfg = (LibraryConfiguration) ILibraryConfiguration.of(context.project);
      libCfg.synchronizeWithRuntimeConfig();
    }
    catch (CoreException ex)
    {
      throw new RuntimeException("Failed to install maven dependencies '" + deps + "' on " + pom, ex);
    }
  }

  private static void resolveDeps(IProject project, SubMonitor subMonitor)
  {
    // Enabling the nature takes the place of the forced update for projects that were not Maven
    // projects yet.
    if (!MavenNature.isPresent(project))
    {
      subMonitor.split(1).setTaskName("enabling maven nature on " + project);
      MavenNature.enable(project);
      return;
    }
    subMonitor.split(1).setTaskName("updating maven project: " + project);
    forceUpdate(project, subMonitor);
  }

  private static void forceUpdate(IProject project, IProgressMonitor monitor)
  {
    // Runs a forced m2e update of this single project synchronously, so the method returns only
    // after the new dependencies are resolved.
    M2eProjectIntegration
            .update(new IProject[]
            {
                    project
            })
            .forced()
            .runSync(monitor);
  }

  private static void addDependencies(IFile pom, List<Dependency> dependencies, SubMonitor subMonitor) throws CoreException
  {
    // Builds the task label, e.g. artifacts foo 1.0 and bar 2.1 give "foo:1.0,bar:2.1".
    String deps = dependencies.stream()
            .map(dep -> dep.getArtifactId() + ":" + dep.getVersion())
            .collect(Collectors.joining(","));
    subMonitor.split(1).setTaskName("adding dependencies: " + deps);
    TextChange change = PomChangeFactory.addDeps(pom, dependencies);
    // The text change is applied with a NullProgressMonitor, so its own progress is not reported
    // to the caller.
    change.perform(new NullProgressMonitor());
  }

  private static void addRepositories(IFile pom, List<Repository> repositories, SubMonitor subMonitor) throws CoreException
  {
    // No repositories means no pom change and no progress split.
    if (repositories.isEmpty())
    {
      return;
    }
    String repos = repositories.stream().map(RepositoryBase::getUrl).collect(Collectors.joining(","));
    subMonitor.split(1).setTaskName("adding repo: " + repos);
    var repoChange = PomChangeFactory.addRepos(pom, repositories);
    repoChange.perform(new NullProgressMonitor());
  }

  /**
   * Jackson-bound payload; dependencies is required, while repositories defaults to an empty list.
   */
  public static class Config
  {
    @JsonPropertyDescription("maven repositories where the projects are available")
    public List<Repository> repositories = new ArrayList<>();
    @JsonPropertyDescription("ivy projects as maven dependencies")
    @JsonProperty(required=true)
    public List<Dependency> dependencies = new ArrayList<>();
  }

}
