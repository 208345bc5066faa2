/*
 * Market installer that resolves Eclipse bundles as Maven artifacts and copies their jars into the
 * platform dropins directory. The directory comes from a system property. Artifacts are resolved
 * from the configured repositories plus the local repository. Jars whose file name already exists
 * in the directory are skipped. If at least one jar was copied, a dialog queued on the UI asks for
 * a restart, and confirming restarts the workbench. Any failure is wrapped in a RuntimeException
 * naming the dependencies.
 */
package ch.veltavan.ivy.designer.project.ui.internal.market;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.designer.project.ui.internal.market.maven.Artifact;
import ch.veltavan.ivy.designer.project.ui.internal.market.maven.MavenArtifactResolver;
import ch.veltavan.ivy.market.installer.InstallContext;
import ch.veltavan.ivy.market.installer.MarketProductInstaller;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.model.Dependency;
import org.apache.maven.model.Repository;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Installs dependencies into the dropins directory of the eclipse platform
 */
public class MavenDropinsInstaller implements MarketProductInstaller
{

  /**
   * System property key whose value is the dropins directory path.
   */
  private static final String DROPINS_DIRECTORY = "org.eclipse.equinox.p2.reconciler.dropins.directory";
  private static final Logger LOGGER = Logger.getLogger(MavenDropinsInstaller.class);

  @Override
  public String id()
  {
    return "maven-dropins";
  }

  @Override
  public String description()
  {
    return "Installs Eclipse Bundles as dropin extension";
  }

  @Override
  public Class<?> payload()
  {
    return Config.class;
  }

  @Override
  public void execute(InstallContext context)
  {
    Config config = context.data.payload(Config.class);
    try
    {
      List<Path> dropinsJars = resolveMaven(config.dependencies, config.repositories, context.monitor);
      // Nothing resolved means the dropins directory is neither read nor created.
      if (dropinsJars.isEmpty())
      {
        return;
      }
      
      var dropinsDir = getEclipseDropinsDir();
      var installed = copy(dropinsJars, dropinsDir);
      // If every jar was already present, no restart is offered.
      if (installed.isEmpty())
      {
        return;
      }
      
      informRequiredRestart();
    }
    catch (Exception ex)
    {
      throw new RuntimeException("Failed to install dropins bundles '" + config.dependencies + "'.", ex);
    }
  }

  private static void informRequiredRestart()
  {
    // Queued asynchronously, so execute returns before the user answers; Display.getCurrent()
    // inside is non-null only on an SWT UI thread.
    SwtRunnable.execAsync(() -> 
    {
      // Lists every jar in the directory, not only those just copied.
      String jars = getDropinJars();
      var message = new StringBuilder(
              "Your Designer must be re-started in order to use the installed dropins.\n\n")
              .append("The following dropin extensions are available: \n")
              .append(jars);
      
      // A comma means at least two jars, e.g. "a-1.jar, a-2.jar", so the hint about old versions
      // is added.
      if (jars.contains(","))
      {
        message.append("\n")
               .append("If you have multiple versions of the same jar, " +
                       "please remove old versions manually.");
      }
      
      boolean confirmed = SwtCommonDialogs.openConfirmDialog(Display.getCurrent().getActiveShell(),
              "Restart required", message.toString());
      if (confirmed)
      {
        PlatformUI.getWorkbench().restart(true);
      }
    });
  }
  
  private static String getDropinJars()
  {
    try
    {
      return Arrays.stream(getEclipseDropinsDir().toFile().list())
          .filter(file -> file.endsWith(".jar"))
          .collect(Collectors.joining(", "));
    }
    catch (IOException ex)
    {
      LOGGER.error("Failed to read dropins dir", ex);
      return "";
    }
  }

  private static List<Path> copy(List<Path> dropinsJars, Path dropinsDir) throws IOException
  {
    var installed = new ArrayList<Path>();
    for (Path jar : dropinsJars)
    {
      Path targetJar = dropinsDir.resolve(jar.getFileName().toString());
      // Matching is by file name only, so an existing jar is never overwritten; REPLACE_EXISTING
      // only matters if the file appears between this check and the copy.
      if (Files.exists(targetJar))
      {
        continue;
      }
      Files.copy(jar, targetJar, StandardCopyOption.REPLACE_EXISTING);
      installed.add(targetJar);
    }
    // Only newly copied jars are returned; an empty list tells execute to skip the restart prompt.
    return installed;
  }

  private static Path getEclipseDropinsDir() throws IOException
  {
    String dropins = System.getProperty(DROPINS_DIRECTORY);
    // Null or empty both count as undefined and abort the install.
    if (StringUtils.isEmpty(dropins))
    {
      throw new RuntimeException(
          "The dropins directory is unknown as the system property '" +
          DROPINS_DIRECTORY + "' is undefined.");
    }
    
    Path dropDir = Path.of(dropins);
    if (!Files.exists(dropDir))
    {
      Files.createDirectories(dropDir);
    }
    return dropDir;
  }
  
  private static List<Path> resolveMaven(List<Dependency> workspace, List<Repository> repos, IProgressMonitor monitor)
  {
    var resolver = new MavenArtifactResolver();
    // Each configured repository is registered by id and URL before the local repository is added.
    repos.forEach(repo -> resolver.useRepo(repo.getId(), repo.getUrl()));
    resolver.useLocalRepo();
    // One resolved path per dependency, in payload order.
    return workspace.stream()
            .map(MavenDropinsInstaller::toArtifact)
            .map(artifact -> resolver.resolveArtifact(artifact, monitor))
            .collect(Collectors.toList());
  }

  private static Artifact toArtifact(Dependency dep)
  {
    return new Artifact(dep.getGroupId(), dep.getArtifactId(), dep.getVersion(), dep.getType());
  }

  /**
   * Jackson-bound payload; dependencies is required, while repositories defaults to an empty list.
   */
  public static class Config
  {
    @JsonPropertyDescription("maven repositories where the dropins are available")
    public List<Repository> repositories = new ArrayList<>();
    @JsonPropertyDescription("eclipse bundles as maven dependencies")
    @JsonProperty(required=true)
    public List<Dependency> dependencies = new ArrayList<>();
  }

}
