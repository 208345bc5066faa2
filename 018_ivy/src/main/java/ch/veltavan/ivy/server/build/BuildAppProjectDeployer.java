/*
 * Deploys a project directory or Ivy archive into a new, activated process model with a released
 * version, and returns the deployed project. deploy first deletes and recreates its own build
 * application, so earlier deployments there are dropped. deployToApp targets a caller-given
 * application and always enables the project build plugin.
 */
package ch.veltavan.ivy.server.build;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.app.NewApplication;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.InternalDeploymentService;
import ch.veltavan.ivy.persistence.ivyarchive.IvyArchiveUtils;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.util.GuidUtil;

import java.nio.file.Path;

public class BuildAppProjectDeployer {

  /**
   * Generated once at class load, so all instances share this name.
   */
  private static final String BUILD_APP_NAME = "BuildApp" + GuidUtil.generateID();
  private final IApplicationRepository apps;

  /**
   * Callers may configure this before calling deploy, which is the only method that reads it.
   */
  public final DeploymentContext.Builder deployment = DeploymentContext.create();

  public BuildAppProjectDeployer(IApplicationRepository apps) {
    this.apps = apps;
  }

  public IIvyProject deploy(Path projectDirectory) throws Exception {
    // Deleting first makes getBuildApp create an empty application instead of reusing the old one.
    apps.delete(BUILD_APP_NAME);
    var app = getBuildApp();
    var pmv = createPmvForDeployment(app, projectDirectory);
    deployInternal(projectDirectory, pmv, deployment.toDeploymentContext());
    return IIvyProject.of(pmv.project());
  }

  public static IIvyProject deployToApp(IApplication app, Path projectDirectory) throws Exception {
    var pmv = createPmvForDeployment(app, projectDirectory);
    deployInternal(projectDirectory, pmv,
            DeploymentContext.create().projectBuildPlugin(true).toDeploymentContext());
    return IIvyProject.of(pmv.project());
  }

  private static IProcessModelVersion createPmvForDeployment(IApplication app,
          Path projectDirectory) {
    // An archive file is not a project folder, so the version gets a null directory.
    if (IvyArchiveUtils.isIvyArchiveFile(projectDirectory)) {
      return createPmv(app, null);
    }
    return createPmv(app, projectDirectory);
  }

  private IApplication getBuildApp() {
    IApplication buildApp = apps.findByName(BUILD_APP_NAME).orElse(null);
    if (buildApp == null) {
      NewApplication newApp = NewApplication.create(BUILD_APP_NAME).toNewApplication();
      buildApp = apps.create(newApp);
    }
    return buildApp;
  }

  private static IProcessModel createPm(IApplication app) {
    // The random suffix keeps process model names unique across repeated deployments.
    String pmName = "PMV" + GuidUtil.generateID();
    IProcessModel pm = app.createProcessModel(pmName);
    pm.activate();
    return pm;
  }

  private static IProcessModelVersion createPmv(IApplication app, Path projectDirectory) {
    var pm = createPm(app);
    var pmv = pm.createProcessModelVersion(projectDirectory);
    // The version is released before deployInternal runs, so content is deployed into a released
    // version.
    pmv.release();
    return pmv;
  }

  private static void deployInternal(Path projectDirectory, IProcessModelVersion pmv,
          DeploymentContext context) throws Exception {
    InternalDeploymentService.instance().deployToPmv(projectDirectory, pmv, context);
  }
}
