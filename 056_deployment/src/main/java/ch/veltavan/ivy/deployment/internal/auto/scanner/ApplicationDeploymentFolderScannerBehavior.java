/*
 * Handles files in first-level subfolders of the root deployment directory and deploys each one to
 * the application named after its folder. The watched set starts as the union of the existing
 * non-hidden subdirectories and one folder per known application. It grows when new subfolders
 * appear or applications are created, and shrinks when entries are deleted. DeployFolderScanner
 * calls registerWatchService at start, optionally deployAlreadyExistingFiles, forwards file
 * events, and asks isResponsibleForFile before createAutoDeployable.
 */
package ch.veltavan.ivy.deployment.internal.auto.scanner;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.deployment.internal.auto.AutoDeployable;
import ch.veltavan.log.Logger;
import ch.veltavan.util.collections.ConcurrentHashSet;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

class ApplicationDeploymentFolderScannerBehavior implements DeploymentFolderScannerBehavior, IApplicationConfigurationListener
{
  private static final Logger LOGGER = Logger.getPackageLogger(ApplicationDeploymentFolderScannerBehavior.class);
  private final DeployFolderScanner deployer;
  private final AbstractWatchService watcher;
  private final Path rootDeploymentDirectory;
  /**
   * A file is handled only when its direct parent is one of these folders; the set is a
   * ConcurrentHashSet so event callbacks can change it.
   */
  private final Set<Path> applicationDeploymentDirs;
  private final IApplicationConfigurationManager applicationConfigurationManager;

  ApplicationDeploymentFolderScannerBehavior(DeployFolderScanner deployer, AbstractWatchService watcher, Path rootDeploymentDirectory)
  {
    this.deployer = deployer;
    this.watcher = watcher;
    this.rootDeploymentDirectory = rootDeploymentDirectory;
    this.applicationConfigurationManager = DiCore.getGlobalInjector().getInstance(IApplicationConfigurationManager.class);
    // Resolved once, so it reflects the repository and the directory contents at construction
    // time.
    this.applicationDeploymentDirs = resolveApplicationDeploymentDirectories();
  }

  private Set<Path> resolveApplicationDeploymentDirectories()
  {
    var dirs = new ConcurrentHashSet<Path>();
    var subDirs = readAllSubDirsFromDeploymentDirectory();
    dirs.addAll(subDirs);
    // Application folders are included even if they do not exist yet; registerDirectory creates
    // them. Example: root "deploy" and application "demo" give "deploy/demo".
    var appDirs = getApplicationsToObserve().stream()
        .map(app -> rootDeploymentDirectory.resolve(app.getName()))
        .collect(Collectors.toSet());
    dirs.addAll(appDirs);
    return dirs;
  }

  private List<IApplication> getApplicationsToObserve()
  {
    return IApplicationRepository.instance().all();
  }

  private Set<Path> readAllSubDirsFromDeploymentDirectory()
  {
    try
    {
      // The root is created first so that Files.walk does not fail when it is absent.
      Files.createDirectories(rootDeploymentDirectory);
      // Depth 1 yields the root itself and its direct children only, so nested folders are never
      // watched.
      try (Stream<Path> walker = Files.walk(rootDeploymentDirectory, 1))
      {
        var allSubDirs = walker
            .filter(ApplicationDeploymentFolderScannerBehavior::isValidDirectory)
            .collect(Collectors.toSet());

        // walk includes its start path, which passes isValidDirectory, so it is removed to leave
        // files in the root to the root behavior.
        allSubDirs.remove(rootDeploymentDirectory);
        return allSubDirs;
      }
    }
    catch (IOException ex)
    {
      LOGGER.error("Could not read directories from " + rootDeploymentDirectory, ex);
      // On failure only the application folders end up in the set.
      return Collections.emptySet();
    }
  }
  
  @Override
  public void deployAlreadyExistingFiles()
  {
    for (var applicationDeploymentDir : applicationDeploymentDirs)
    {
      deployer.deployFilesInDirectory(applicationDeploymentDir);
    }
  }

  @Override
  public void registerWatchService()
  {
    // The listener lets folders for applications created later be added and watched; stop removes
    // it again.
    applicationConfigurationManager.addApplicationConfigurationListener(this);
    for (var appDeploymentDir : applicationDeploymentDirs)
    {
      watcher.registerDirectory(appDeploymentDir);
    }
  }

  @Override
  public boolean isResponsibleForFile(Path fileToDeploy)
  {
    // Only the direct parent is compared, so "deploy/demo/sub/x.iar" does not match "deploy/demo".
    return applicationDeploymentDirs.stream().anyMatch(dir -> dir.equals(fileToDeploy.getParent()));
  }

  @Override
  public AutoDeployable createAutoDeployable(Path fileToDeploy, boolean onlyDeployIfProjectHashHasChanged)
  {
    var appName = getApplicationName(fileToDeploy);
    // The folder name becomes the application name passed to AutoDeployable.
    return AutoDeployable.create(appName, fileToDeploy, onlyDeployIfProjectHashHasChanged);
  }

  @Override
  public void informNewFile(Path newFile)
  {
    // Only non-hidden directories directly under the root are added; files and deeper folders are
    // left to the scanner's deploy call.
    if (isValidDirectory(newFile)
        && rootDeploymentDirectory.equals(newFile.getParent()))
    {  
      applicationDeploymentDirs.add(newFile);
      watcher.registerDirectory(newFile);
      // Files already inside the new folder are deployed at once, since they may have arrived
      // before the watch was placed.
      deployer.deployFilesInDirectory(newFile);
    }
  }

  private static boolean isValidDirectory(Path path)
  {
    // Folders whose names start with a dot are skipped.
    if (Files.isDirectory(path) && !StringUtils.startsWith(path.getFileName().toString(), "."))
    {
      return true;
    }
    return false;
  }

  @Override
  public void informDeletedFile(Path deletedFile)
  {
    // Called for every deleted entry, files included; removing a path that is not in the set
    // changes nothing.
    applicationDeploymentDirs.remove(deletedFile);
    watcher.unregisterDirectory(deletedFile);
  }

  @Override
  public void stop()
  {
    applicationConfigurationManager.removeApplicationConfigurationListener(this);
  }

  @Override
  public void applicationConfigurationChanged(ApplicationConfigurationEvent event)
  {
    // Only application creation is handled; other changes leave the folder set as it is.
    if (event.kind() == ModificationKind.CREATED && event.objectKind() == IApplication.class)
    {
      // The key is cast to Long; orElseThrow throws NoSuchElementException if the application can
      // no longer be found.
      var appId = (Long)event.objectKey();
      var app = IApplicationRepository.instance()
              .findById(appId)
              .orElseThrow();
            
      var path = rootDeploymentDirectory.resolve(app.getName());
      applicationDeploymentDirs.add(path);
      // Unlike informNewFile, this does not deploy files that are already in the folder.
      watcher.registerDirectory(path);
    }    
  }

  private String getApplicationName(Path fileToDeploy)
  {
    // Example: "deploy/demo/app.iar" gives "demo".
    return fileToDeploy.getParent()
            .getFileName()
            .toString();
  }

  
}
