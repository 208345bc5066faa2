/*
 * Treats each direct, non-hidden subdirectory of the root deployment directory, plus a folder
 * named after every known application, as an application deployment folder. The folder set is
 * built at construction, then used to deploy files already present at startup, to register each
 * folder with the watch service, and to decide which files this behavior handles by their parent
 * folder. The set grows when a new subdirectory appears under the root or when an application is
 * created, and shrinks when a path is deleted. registerWatchService adds this object as
 * configuration listener and stop removes it again.
 */
package ch.veltavan.ivy.deployment.directory.impl;

import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.Strings;

class ApplicationDeploymentFolderScannerBehavior implements DeploymentFolderScannerBehavior, IApplicationConfigurationListener
{

  private static final Logger LOGGER = Logger.getLogger(ApplicationDeploymentFolderScannerBehavior.class);
  private final ScannerThread deployer;
  private final DeploymentDirectoryWatchService watcher;
  private final Path rootDeploymentDirectory;
  private final Set<Path> applicationDeploymentDirs;
  private final IApplicationConfigurationManager applicationConfigurationManager;

  ApplicationDeploymentFolderScannerBehavior(ScannerThread deployer, DeploymentDirectoryWatchService watcher, Path rootDeploymentDirectory)
  {
    this.deployer = deployer;
    this.watcher = watcher;
    this.rootDeploymentDirectory = rootDeploymentDirectory;
    this.applicationConfigurationManager = IApplicationConfigurationManager.instance();
    // Must run after rootDeploymentDirectory is assigned, because both the scan and the
    // application folders resolve against it.
    this.applicationDeploymentDirs = resolveApplicationDeploymentDirectories();
  }

  private Set<Path> resolveApplicationDeploymentDirectories()
  {
    // A concurrent key set, so adds and removes from callbacks do not throw while another thread
    // iterates it; duplicates collapse, e.g. a scanned "demo" folder and an application "demo"
    // give one entry.
    Set<Path> dirs = ConcurrentHashMap.newKeySet();
    Set<Path> subDirs = readAllSubDirsFromDeploymentDirectory();
    dirs.addAll(subDirs);
    // These folders need not exist yet; DeploymentDirectoryWatchService.register creates missing
    // ones.
    Set<Path> appDirs = getApplicationsToObserve().stream()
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
      // Ensures the root exists so the walk below does not fail on a missing directory; it does
      // nothing if the root is already there.
      Files.createDirectories(rootDeploymentDirectory);
      // Depth 1 yields the root itself plus its direct children, which is why the root is removed
      // again after filtering.
      try(Stream<Path> walker = Files.walk(rootDeploymentDirectory, 1))
      {
        Set<Path> allSubDirs = walker.filter(ApplicationDeploymentFolderScannerBehavior::isValidDirectory)
            .collect(Collectors.toSet());
        allSubDirs.remove(rootDeploymentDirectory);
        return allSubDirs;
      }
    }
    catch (IOException ex)
    {
      LOGGER.error("Could not read directories from " + rootDeploymentDirectory, ex);
      // On failure only the application folders remain observed.
      return Set.of();
    }
  }

  @Override
  public void deployAlreadyExistingFiles()
  {
    for (Path applicationDeploymentDir : applicationDeploymentDirs)
    {
      deployer.deployFilesOnStartup(applicationDeploymentDir);
    }
  }

  @Override
  public void registerWatchService()
  {
    applicationConfigurationManager.addApplicationConfigurationListener(this);
    for (Path appDeploymentDir : applicationDeploymentDirs)
    {
      watcher.register(appDeploymentDir);
    }
  }

  @Override
  public boolean isResponsibleForFile(Path fileToDeploy)
  {
    // Only files directly inside a tracked folder match; a file in a nested subfolder has a
    // different parent and is not handled here.
    return applicationDeploymentDirs.stream().anyMatch(dir -> dir.equals(fileToDeploy.getParent()));
  }

  @Override
  public void informNewFile(Path newFile)
  {
    // Only a non-hidden directory directly below the root becomes a new application folder; plain
    // files and deeper folders are ignored.
    if (isValidDirectory(newFile) && rootDeploymentDirectory.equals(newFile.getParent()))
    {
      applicationDeploymentDirs.add(newFile);
      watcher.register(newFile);
      // Deploys files already inside the new folder, just as at startup.
      deployer.deployFilesOnStartup(newFile);
    }
  }

  private static boolean isValidDirectory(Path path)
  {
    // A name starting with "." counts as hidden, so a folder such as ".git" is never observed.
    if (Files.isDirectory(path) && !Strings.CS.startsWith(path.getFileName().toString(), "."))
    {
      return true;
    }
    return false;
  }
  
  @Override
  public void informDeletedFile(Path deletedFile)
  {
    // Runs for any deleted path; removing or unregistering a path that was never tracked changes
    // nothing in the set.
    applicationDeploymentDirs.remove(deletedFile);
    watcher.unregister(deletedFile);
  }

  @Override
  public void stop()
  {
    applicationConfigurationManager.removeApplicationConfigurationListener(this);
  }

  @Override
  public void applicationConfigurationChanged(ApplicationConfigurationEvent event)
  {
    // Reacts only to newly created applications; other events, including application deletions,
    // leave the folder set unchanged.
    if (event.kind() == ModificationKind.CREATED && event.objectKind() == IApplication.class)
    {
      var appId = (Long)event.objectKey();
      // Throws if the created application cannot be found by its id.
      var app = IApplicationRepository.instance().findById(appId).orElseThrow();
      var path = rootDeploymentDirectory.resolve(app.getName());
      applicationDeploymentDirs.add(path);
      watcher.register(path);
    }
  }

  @Override
  public String getApplicationName(Path fileToDeploy)
  {
    // The parent folder names the application, e.g. root/demo/app.iar gives "demo".
    return fileToDeploy.getParent().getFileName().toString();
  }

}
