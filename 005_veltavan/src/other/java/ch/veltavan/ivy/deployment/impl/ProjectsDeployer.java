/*
 * Deploys a zip or iar file into an application. `deploy` creates a temporary directory and
 * expands the input with `ProjectsExpander`. It converts the archives with `ProjectConversion`,
 * finds or creates the target app with `AppCreator`, and hands the rest to the inner `Deployer`.
 * The temporary directory is deleted in every case, and any exception is logged and rethrown as a
 * `RuntimeException`. `Deployer` stops the app config, validates `app.yaml`, deactivates the app
 * and backs up the existing install. It then copies folders and replaces each project archive.
 * Finally it reactivates the app, restarts the web context, reloads config, notifies listeners and
 * broadcasts `InvalidateApp` to the cluster.
 */
package ch.veltavan.ivy.deployment.impl;

import ch.veltavan.io.PathUtils;
import ch.veltavan.io.TemporaryDirectory;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.event.AppEvents;
import ch.veltavan.ivy.application.app.web.WebAppContextManager;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.application.project.impl.ProjectImpl;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.deployment.DeployLog;
import ch.veltavan.ivy.deployment.Deployable;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.deployer.ProjectDeployer;
import ch.veltavan.ivy.deployment.deployer.ProjectDeployerContext;
import ch.veltavan.ivy.deployment.impl.cluster.InvalidateApp;
import ch.veltavan.ivy.deployment.invalidation.DeploymentInvalidation;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.yaml.restricted.SafeYaml;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.StopWatch;

public class ProjectsDeployer
{
  private final Deployable deployable;
  private final DeployLog log;

  public ProjectsDeployer(Deployable deployable, DeployLog log)
  {
    this.deployable = deployable;
    this.log = log;
  }

  public Application deploy()
  {
    // Starts as null so the `finally` block deletes only a directory that was actually created.
    Path tempDir = null;
    try
    {
      tempDir = TemporaryDirectory.create().prefix("deploy").toPath();
      var watch = new StopWatch();
      watch.start();
      List<Path> iarFiles = new ProjectsExpander(tempDir, deployable.fileToDeploy()).expand();

      // When the input has no top-level `.iar`, the method returns null before any application is
      // looked up or created.
      if (iarFiles.isEmpty())
      {
        log.info("No projects to deploy");
        return null;
      }

      // Conversion runs on the expanded copies before the target app is touched, so a conversion
      // failure leaves the app unchanged.
      new ProjectConversion(iarFiles).run(log);

      var result = new AppCreator(log, deployable.target()).findOrCreate();
      log.info("Start deploying '"+deployable.getName()+"' to application '"+result.app().key()+"'");
      new Deployer(result, tempDir, iarFiles).deploy();

      watch.stop();
      log.info("'"+deployable.getName()+"' successfully deployed to application '"+result.app().key()+"' in "+watch.getTime(TimeUnit.MILLISECONDS)+" ms");
      return result.app();
    }
    catch (Exception ex)
    {
      // Checked and unchecked failures alike reach the caller wrapped in a `RuntimeException`,
      // after being written to the deploy log.
      log.error("Couldn't deploy '"+deployable.getName()+"'  to '"+deployable.target()+"'", ex);
      throw new RuntimeException(ex);
    }
    finally
    {
      if (tempDir != null)
      {
        TemporaryDirectory.deleteOrIgnore(tempDir);
      }
    }
  }

  /**
   * Performs the deployment into one resolved app, using the outer instance's `deployable` and
   * `log`. `isNew` decides whether a backup is made and whether a redeploy event is sent.
   */
  @SuppressWarnings("unchecked")
  class Deployer
  {
    private final Application app;
    private final boolean isNew; // first deploy?
    private final List<Path> projectLocations;
    private final Path expandedRootDirectory;

    Deployer(AppCreator.AppCreatorResult appCreatorResult, Path expandedRootDirectory, List<Path> projectLocations)
    {
      this.app = appCreatorResult.app();
      this.isNew = appCreatorResult.isNew();
      this.expandedRootDirectory = expandedRootDirectory;
      this.projectLocations = projectLocations;
    }

    void deploy() throws Exception
    {
      try
      {
        // The config stays stopped for the whole deployment. The `finally` block restarts it even
        // on failure, and only logs a failure of that restart, so the original exception still
        // propagates.
        app.config().stop();

        log.info("Using options>" + deployable.options());

        var appStateHandler = new AppStateHandler(log, app);

        // Validation runs before deactivation, so a broken `app.yaml` aborts the deployment while
        // the app is still active.
        validateYaml();

        appStateHandler.deactivate();
        // The backup must precede `copyFolders`, because copying overwrites the install folder
        // that is being backed up.
        backup();
        copyFolders();

        var projects = doDeploy();

        if (deployable.target().appVersion().release())
        {
          var state = new AppStateHandler(log, app);
          state.release();
        }

        // re-start app
        appStateHandler.activate();

        // Stopping and then ensuring forces a fresh web context that picks up the new projects.
        WebAppContextManager.instance().stop(app);
        WebAppContextManager.instance().ensure(app);

        projects.stream()
            .map((ProjectImpl.class)::cast)
            .forEach(ProjectImpl::changed);
        app.config().reload();

        // A first deploy sends no redeploy event; the cluster message below is sent in both cases.
        if (!isNew)
        {
          AppEvents.notify(new AppEvents.AppRedeployEvent(app.key()));
        }
        var channel = IClusterManager.instance().getClusterChannel();
        // Other nodes receive the app's security context name, name and version, and
        // `InvalidateAppMessageReceiver` uses them to find and refresh the same app.
        channel.sendMessage(new InvalidateApp(app.securityContext().getName(), app.name(), app.version()));
      }
      finally
      {
        try
        {
          app.config().start();
        }
        catch(Exception ex)
        {
          log.error("Deployment failed: Cannot start app config", ex);
        }
      }
    }

    private void validateYaml()
    {
      // Only a zip expansion can contain `config/app.yaml`. A copied `.iar` leaves just the
      // archive in the directory, so validation is skipped in that case.
      Path file = expandedRootDirectory.resolve("config").resolve("app.yaml");
      if (!Files.exists(file))
      {
        return;
      }
      try(var in = Files.newInputStream(file))
      {
        new SafeYaml().load(in);
        log.info("Validation of app.yaml was successful. No problems found in file " + file.toAbsolutePath());
      }
      catch(Exception ex)
      {
        log.warning("Validation problems found in " + file.toAbsolutePath()+". Failed with message:\n"+ex.getMessage());
        // A parse failure is logged as a warning with the parser message and then stops the
        // deployment.
        throw new RuntimeException("Validation errors in app.yaml", ex);
      }
    }

    private void copyFolders()
    {
      // The callback lets the folder deployer ensure the web context for this app.
      new AppFoldersDeployer(log,
              expandedRootDirectory,
              app.paths().install(),
              () -> WebAppContextManager.instance().ensure(app))
              .deploy();
    }

    private void backup()
    {
      if (isNew)
      {
        return; // app has no existing install
      }
      Path folderToBackup = app.paths().install();
      // Backups go two levels above the install folder. For example, an install at `apps/myapp/1`
      // is backed up under `apps/backups`.
      Path backupFolder = folderToBackup.getParent().getParent().resolve("backups");
      // The configured number of backups to keep is passed on to `AppBackup`.
      var keepBackups = (Integer) IConfiguration.instance().getOrDefault("Deployment.Backup.Keep", Integer.class);
      new AppBackup(log, folderToBackup, backupFolder, keepBackups).backup();
    }

    private List<Project> doDeploy() throws Exception
    {
      var ctx = DeploymentContext
              .create()
              .options(deployable.options())
              .log(log)
              .toDeploymentContext();
      var projects = new ArrayList<Project>();
      for (Path projectLocation : projectLocations)
      {
        Project project = getOrCreateProject(projectLocation);
        projects.add(project);

        deployToProject(projectLocation, project, ctx);

        // Errors are checked after each project, so the first failing project stops the loop.
        // Projects deployed before it stay replaced.
        if (log.errors())
        {
          throw new RuntimeException("Errors during deployment into project '" + project.key() + "'");
        }
      }
      return projects;
    }

    private void deployToProject(Path source, Project project, DeploymentContext ctx)
            throws Exception
    {
      String name = PathUtils.toFilename(source);
      log.info("Deploying '" + name + "'");
      log.info("Destination: " + project.key());
      var projectModel = project.model();
      // The `before` hooks run and the file system is closed before the archive file is replaced
      // underneath it.
      DeploymentInvalidation.all().forEach(i -> i.before(projectModel));
      projectModel.fs().close();
      copyIar(source, projectModel.fs().rootPath());
      deploy(project, ctx);
      log.info("Successfully deployed '" + name + "' to project '" + project.key() + "'");
    }

    private void copyIar(Path source, Path target) throws IOException
    {
      log.info("Synchronize project directory ...");
      // `Files.copy` fails when the target exists, so any old archive is deleted first.
      if (Files.exists(target))
      {
        log.info("- Cleaning target archive ...");
        Files.delete(target);
      }

      log.info("- Copying new project to " + target + " ...");
      // A newly created project may not have its parent directory yet.
      Files.createDirectories(target.getParent());
      Files.copy(source, target);
      log.info("Successfully synchronized project directory");
    }

    private static void deploy(Project project, DeploymentContext context)
    {
      var projectModel = project.model();
      var ctx = ProjectDeployerContext.of(context, project.app().securityContext(), projectModel.fs().root());
      // Every registered `ProjectDeployer` processes the new project root. Caches are cleared and
      // `after` hooks run only once all of them have succeeded.
      for (ProjectDeployer deployer : ProjectDeployer.all())
      {
        deployer.deploy(ctx);
      }

      for (IResourceDataModelProvider<? extends IProjectResourceDataModel<? extends IResourceDataModel>, ? extends IResourceDataModel> provider : IResourceDataModelProviderManager.instance().getResourceDataModelProviders())
      {
        provider.getProjectDataModelFor(projectModel).clearCache();
      }
      // trigger DeploymentInvalidation listeners
      for (DeploymentInvalidation invalidator : DeploymentInvalidation.all())
      {
        invalidator.after(projectModel);
      }
      // update last update on IProject.state
      ((ProjectImpl)project).setNewUpdate();
      project.state().refresh();
    }

    private Project getOrCreateProject(Path location)
    {
      // The project name comes from the archive itself, not from its file name. An existing
      // project is reused only on an exact name match; otherwise a new one is created.
      String name = ProjectNameReader.readName(location);
      return app
          .projects()
          .all()
          .filter(p -> p.name().equals(name))
          .findAny()
          .orElseGet(() -> app.projects().create(name, null));
    }
  }
}
