/*
 * Manages one user's workspaces, each a folder with its own security context whose name is built
 * from the user name and the workspace id, all held in a concurrent map keyed by id. start first
 * loads the subfolders of the user's workspace folder into the map, then deploys every project
 * found in each workspace as inactive and afterwards activates and releases all process models of
 * that context. Removal runs in reverse: it stops applications, deletes their cases, process
 * models and applications, then the security context and finally the folder. Export zips the
 * archive of every process model version, while import and market install deploy into the
 * workspace's context and then activate and release it.
 */
package ch.veltavan.ivy.web.ide.manager.impl;

import ch.veltavan.io.TemporaryDirectory;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.restricted.IApplicationInternal;
import ch.veltavan.ivy.deployment.DeploymentOptions;
import ch.veltavan.ivy.persistence.filesystem.ZipFs;
import ch.veltavan.ivy.project.ProjectInitParameters;
import ch.veltavan.ivy.project.ProjectNameConverter;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.web.ide.file.ProjectFileWatcherRegistry;
import ch.veltavan.ivy.web.ide.manager.WorkspaceRepository;
import ch.veltavan.ivy.web.ide.market.InstallContext;
import ch.veltavan.ivy.web.ide.market.MarketProductInstaller;
import ch.veltavan.ivy.web.ide.market.MarketProductInstallerRegistry;
import ch.veltavan.ivy.web.ide.project.ProjectService;
import ch.veltavan.ivy.web.ide.rest.project.ProjectIdentifier;
import ch.veltavan.ivy.web.ide.rest.workspace.MarketInstallResult;
import ch.veltavan.ivy.web.ide.workspace.Workspace;
import ch.veltavan.ivy.webserver.IWebServer;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.log.Logger;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.tomcat.util.http.fileupload.FileUtils;

/**
 * Built per user by the workspace manager, which calls start right after construction; stop and
 * removeWorkspace act on the map that start fills.
 */
@Singleton
public class UserWorkspaceRepositoryImpl implements WorkspaceRepository
{
  private static final Logger LOGGER = Logger.getLogger(UserWorkspaceRepositoryImpl.class);

  private final String userName;
  private final Path userWorkspacesFolder;
  private final ISecurityContextRepository securityContextRepository;
  /**
   * Keyed by the id from toId; for loaded workspaces the display name stays the raw folder name.
   */
  private final Map<String, Workspace> workspaces = new ConcurrentHashMap<>();

  @Inject
  public UserWorkspaceRepositoryImpl(String userName,
          Path userWorkspacesFolder,
          ISecurityContextRepository securityContextRepository)
  {
    this.userName = userName;
    this.userWorkspacesFolder = userWorkspacesFolder;
    this.securityContextRepository = securityContextRepository;
  }

  /**
   * A load failure returns before anything is started; a start failure is only logged and the
   * loaded workspaces stay in the map.
   */
  public void start()
  {
    try
    {
      loadWorkspaces();
    }
    catch (Exception ex)
    {
      LOGGER.error("Failed to load workspaces", ex);
      return;
    }
    try
    {
      startWorkspaces();
    }
    catch (Exception ex)
    {
      LOGGER.error("Failed to start workspaces", ex);
    }
  }

  private void startWorkspaces()
  {
    workspaces.values().forEach(this::startWorkspace);
  }

  private void loadWorkspaces()
  {
    // A user who never had a workspace has no folder, which leaves the map empty rather than
    // failing.
    if (!Files.isDirectory(userWorkspacesFolder))
    {
      return;
    }

    try (Stream<Path> ws = Files.list(userWorkspacesFolder))
    {
      // Only direct subfolders become workspaces; plain files next to them are ignored.
      ws.filter(Files::isDirectory).forEach(this::addWorkspace);
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  /**
   * For a folder "My Flow" of user "u1" this gives id "my-flow" and security context
   * "~u1-my-flow"; a later folder mapping to the same id replaces the earlier map entry.
   */
  private void addWorkspace(Path path)
  {
    String name = path.getFileName().toString();
    String id = toId(name);
    String securityContextName = toSecurityContextName(id);
    Workspace ws = new Workspace(id, name, path, securityContextName);
    workspaces.put(id, ws);
  }

  private String toSecurityContextName(String id)
  {
    // For example user "u1" and id "demo" give "~u1-demo".
    return "~" + userName + "-" + id;
  }

  /**
   * Stops every workspace's applications but keeps applications, security contexts and folders;
   * clearing only forgets the workspaces in memory.
   */
  public void stop()
  {
    workspaces.values().forEach(this::stop);
    workspaces.clear();
  }

  @Override
  public Stream<Workspace> workspaces()
  {
    return workspaces.values().stream();
  }

  @Override
  public void removeWorkspace(String id)
  {
    // An unknown id does nothing.
    var ws = workspaces.remove(id);
    if (ws != null)
    {
      removeWorksapce(ws);
    }
  }

  private void removeWorksapce(Workspace ws)
  {
    // Applications are stopped and their process models cleaned up before the applications
    // themselves are deleted, and all of that happens before the security context they belong to
    // is deleted.
    var apps = stop(ws);
    deleteApps(apps);

    ISecurityContext securityContext = securityContextRepository.get(ws.getSecurityContextName());
    if (securityContext != null)
    {
      securityContextRepository.delete(securityContext.getName());
    }

    Path path = ws.getPath();
    // Folders of workspaces registered with an explicit path outside the user folder fail the
    // normalized startsWith check, so their files are kept; a delete failure is logged, not
    // thrown.
    if (path != null && Files.isDirectory(path)
            && path.toAbsolutePath().normalize().startsWith(userWorkspacesFolder.toAbsolutePath().normalize()))
    {
      try
      {
        FileUtils.deleteDirectory(path.toFile());
      }
      catch (IOException ex)
      {
        LOGGER.error("Could not delete workspace: " + ws.getName(), ex);
      }
    }
  }

  /**
   * Marks the workspace as not running first and hands the application repository back so the
   * caller can delete the applications.
   */
  private IApplicationRepository stop(Workspace ws)
  {
    ws.setRunning(false);
    return stopApps(ws);
  }

  private IApplicationRepository stopApps(Workspace ws)
  {
    ISecurityContext securityContext = securityContextRepository.get(ws.getSecurityContextName());
    IApplicationRepository apps = IApplicationRepository.of(securityContext);
    // The cast to the internal application type gives access to stopAllConfigurations.
    apps.all().stream().map(IApplicationInternal.class::cast)
        .forEach(app -> {
          app.stopAllConfigurations();
          app.deactivate();
          app.getProcessModels().forEach(pm -> cleanupPm(app, pm));
        });
    return apps;
  }

  private static void deleteApps(IApplicationRepository apps)
  {
    apps.all().forEach(app -> apps.delete(app.getName()));
  }

  /**
   * Deletes all cases of the application's workflow context, runs once per process model, then
   * deactivates the model, unregisters the file watchers of its versions and deletes the model.
   */
  private void cleanupPm(IApplication app, IProcessModel pm)
  {
    var wfContext = IWorkflowContext.of(app.getSecurityContext());
    wfContext.deleteAllCases();
    pm.deactivate();
    pm.getProcessModelVersions().forEach(this::deactivateAndUnwatch);
    app.deleteProcessModel(pm.getName());
  }

  @Override
  public Workspace createWorkspace(WorkspaceInit workspaceInit)
  {
    // With a path, an external folder is only registered, without creating directories or a
    // project. Otherwise putIfAbsent rejects a taken id before the disk is touched, e.g. "My Flow"
    // then "my flow" both map to "my-flow" and the second throws.
    workspaceInit.validateAndThrow();

    String name = workspaceInit.name();
    String id = toId(name);
    if (workspaceInit.path() != null)
    {
      return createWorkspaceWithPath(workspaceInit, id);
    }

    Path path = userWorkspacesFolder.resolve(name);
    Workspace ws = new Workspace(id, name, path, toSecurityContextName(id));
    if (workspaces.putIfAbsent(id, ws) != null)
    {
      throw new IllegalArgumentException("Workspace with id '" + id + "' already exists");
    }
    createDirectories(path);
    createProject(ws);
    return ws;
  }

  private static String toId(String name)
  {
    // Spaces become hyphens, other whitespace is dropped, then lower case: "My Flow\tX" becomes
    // "my-flowx".
    return StringUtils.deleteWhitespace(name.replace(' ', '-')).toLowerCase();
  }

  private Workspace createWorkspaceWithPath(WorkspaceInit workspaceInit, String id)
  {
    Path path = Path.of(workspaceInit.path());
    // An existing workspace with an equal path (Path.equals, no normalization) is returned, so
    // repeating the call with the same path adds nothing.
    return workspaces.values().stream()
            .filter(ws -> ws.getPath().equals(path))
            .findAny()
            .orElseGet(() -> createWorkspaceWithPath(path, id, 0));
  }

  /**
   * Searches for a free id by suffix, "demo", then "demo-1", "demo-2" and so on; the id doubles as
   * display name, and only the security context is set up, no folder or project.
   */
  private Workspace createWorkspaceWithPath(Path path, String id, int count)
  {
    String newId = id + (count == 0 ? "" : "-" + count);
    Workspace existingWs = workspaces.get(newId);
    if (existingWs != null)
    {
      ++count;
      return createWorkspaceWithPath(path, id, count);
    }

    Workspace ws = new Workspace(newId, newId, path, toSecurityContextName(newId));
    workspaces.put(newId, ws);
    ISecurityContext security = securityContextRepository.getOrCreate(ws.getSecurityContextName());
    IWebServer.instance().setupSecurityContext(security);
    return ws;
  }

  private void createDirectories(Path path)
  {
    try
    {
      Files.createDirectories(path);
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  /**
   * The project folder carries the workspace name inside the workspace folder; group id and data
   * class namespace come from the package form of the name, the artifact id from its artifact
   * form, and the new version is deployed at once.
   */
  private void createProject(Workspace ws)
  {
    String name = ws.getName();
    Path projectPath = ws.getPath().resolve(name);
    String namespace = ProjectNameConverter.toPackageName(name);
    String id = ProjectNameConverter.toArtifactName(name);
    var initParams = ProjectInitParameters.create(name)
            .groupId(namespace)
            .id(id)
            .defaultDataClassNamespace(namespace)
            .location(projectPath.toUri())
            .toParams();
    ISecurityContext securityContext = securityContextRepository.getOrCreate(ws.getSecurityContextName());
    var pmv = ProjectService.createPmvAndProjectFiles(securityContext, projectPath, initParams);
    ProjectService.deploy(pmv);
  }

  private IProcessModelVersion findOrCreatePmv(String securityContextName, Path projectPath)
  {
    ISecurityContext securityContext = securityContextRepository.getOrCreate(securityContextName);
    // The project name is the file name of the folder or archive.
    String projectName = projectPath.getFileName().toString();
    return ProjectService.findOrCreatePmv(securityContext, projectPath, projectName);
  }

  private void deactivateAndUnwatch(IProcessModelVersion pmv)
  {
    // Stops watching project files before the dependent versions are deactivated.
    ProjectFileWatcherRegistry.unregisterWatcher(pmv);
    pmv.deactivateDependentProcessModelVersions();
  }

  private void startWorkspace(Workspace ws)
  {
    Path wsPath = ws.getPath();
    String securityContextName = ws.getSecurityContextName();
    try (Stream<Path> projectPathStream = Files.list(wsPath))
    {
      // Each project child is deployed as inactive first, and activation runs only after all are
      // deployed; any exception, e.g. a missing external folder, is logged, leaves the workspace
      // not running and keeps earlier deployments.
      projectPathStream
              .filter(this::isProject)
              .map(projectPath -> findOrCreatePmv(securityContextName, projectPath))
              .forEach(pmv -> ProjectService.deploy(pmv, DeploymentOptions.TargetState.INACTIVE, true));

      activateAndRelease(securityContextName);
      ws.setRunning(true);
    }
    catch (Exception ex)
    {
      LOGGER.error("Failed to start workspace '" + ws.getName() + "'", ex);
    }
  }

  private boolean isProject(Path projectPath)
  {
    // A project is an archive as judged by isIar, or a folder containing pom.xml.
    return ProjectService.isIar(projectPath) || Files.isDirectory(projectPath) && Files.exists(projectPath.resolve("pom.xml"));
  }

  private void activateAndRelease(String securityContextName)
  {
    ISecurityContext securityContext = securityContextRepository.get(securityContextName);
    // Covers every process model of every application in the context; for each version the
    // required versions are activated before that version is released.
    IApplicationRepository.of(securityContext).all().stream()
            .flatMap(app -> app.getProcessModels().stream())
            .forEach(this::activatePmAndPmv);
  }

  private void activatePmAndPmv(IProcessModel pm)
  {
    pm.activate();
    pm.getProcessModelVersions().stream().forEach(this::activateAndReleasePmv);
  }

  private void activateAndReleasePmv(IProcessModelVersion pmv)
  {
    pmv.activateRequiredProcessModelVersions();
    pmv.release();
  }

  @Override
  public Path exportWorkspace(String id)
  {
    // An unknown id or a missing security context throws before any archive is built.
    Workspace ws = workspaces.get(id);
    if (ws == null)
    {
      throw new RuntimeException("Failed to export workspace with id " + id);
    }

    ISecurityContext securityContext = securityContextRepository.get(ws.getSecurityContextName());
    if (securityContext == null)
    {
      throw new RuntimeException("Failed to resolve security context with name" + ws.getSecurityContextName());
    }
    List<Path> iars = IApplicationRepository.of(securityContext).all().stream()
            .flatMap(IApplication::getProcessModelVersions)
            .map(ProjectService::pmvToIar)
            .toList();

    return toZip(ws, iars);
  }

  private Path toZip(Workspace ws, List<Path> iars)
  {
    try
    {
      // The zip is named after the workspace inside a temporary folder that is cleaned and deleted
      // on exit.
      Path tmpDir = TemporaryDirectory.create()
              .prefix("exportDir")
              .cleanAndDeleteOnExit()
              .toPath();
      Path zipPath = tmpDir.resolve(ws.getName() + ".zip");
      try (var zipFs = ZipFs.create(zipPath))
      {
        for (Path iar : iars)
        {
          // Archives go to the zip root under their file name; Files.copy without options throws
          // if two archives share a name.
          Files.copy(iar, zipFs.path(iar.getFileName().toString()));
        }
      }
      return zipPath;
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  @Override
  public void importProjects(String id, Path file, String fileName, Optional<ProjectIdentifier> dependentProject)
  {
    Workspace ws = workspaces.get(id);
    // Throws for an unknown id before anything is imported.
    if (ws == null)
    {
      throw new RuntimeException("Failed to import workspace with id " + id);
    }
    Optional<IProcessModelVersion> dependentPmv = dependentProject.map(ProjectIdentifier::toPmv);

    ISecurityContext securityContext = securityContextRepository.get(ws.getSecurityContextName());
    ProjectService.importProjects(ws.getPath(), file, fileName, securityContext, dependentPmv);
    activateAndRelease(ws.getSecurityContextName());
    // The dependent project, if given, is deployed again only after the imported projects are
    // activated and released.
    dependentPmv.ifPresent(ProjectService::deploy);
  }

  @Override
  public MarketInstallResult installMarketProduct(String id, MarketProductInstaller.ProductInstallParams params)
  {
    // The dependent project is resolved before the workspace lookup, so that lookup happens even
    // when the id is unknown.
    var dependentPmv = Optional.ofNullable(params.dependentProject()).map(ProjectIdentifier::toPmv);

    MarketProductInstaller.ProductJson productJson = params.productJsonToObject();
    Workspace ws = workspaces.get(id);
    if (ws == null)
    {
      throw new RuntimeException("Failed to install market product in workspace with id " + id);
    }

    // Installer ids without a registered installer add nothing; duplicate artifacts are dropped by
    // distinct, and the rest are copied into the workspace folder and turned into versions.
    List<IProcessModelVersion> pmvs = productJson.installers().stream()
            .map(installer -> new InstallContext(installer.id(), ws.getPath(), dependentPmv, installer.dataToJson()))
            .flatMap(this::findInstallerAndExecute)
            .distinct()
            .map(a -> a.copyToWs(ws.getPath()))
            .map(path -> findOrCreatePmv(ws.getSecurityContextName(), path))
            .toList();

    // The list is collected before deploying, so all versions are deployed as inactive before the
    // single activate and release pass.
    pmvs.forEach(pmv -> ProjectService.deploy(pmv, DeploymentOptions.TargetState.INACTIVE, true));

    activateAndRelease(ws.getSecurityContextName());
    dependentPmv.ifPresent(ProjectService::deploy);

    return MarketInstallResult.of(pmvs);
  }

  private Stream<MarketProductInstaller.CachedArtifact> findInstallerAndExecute(InstallContext context)
  {
    return MarketProductInstallerRegistry.findInstaller(context.installerId())
            .map(installer -> installer.execute(context))
            .orElse(Stream.empty());
  }

}
