/*
 * Redeploys one process model version when the library version in its project configuration is
 * greater than the version of the running library. deployedVersionIsOutdated compares the two.
 * update logs both versions and redeploys through a server-to-server deployment manager.
 * DefaultApplicationUpdater builds one instance per released version and calls update only on
 * outdated ones. The static update gets the library manager from the global injector and redeploys
 * without checking.
 */
package ch.veltavan.ivy.server.internal.apps.update;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.value.QualifiedVersion;
import ch.veltavan.ivy.deployment.restricted.DeploymentManagerFactory;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.ILibraryConfigurationManager;
import ch.veltavan.ivy.library.IProjectLibraryConfigurationManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.log.Logger;

/**
 * Simple way to re-deploy a {@link IProcessModelVersion} from its filesystem
 */
public class DefaultProjectUpdater {

  static final Logger LOGGER = Logger.getClassLogger(DefaultProjectUpdater.class);
  
  private ILibraryConfigurationManager libraryManager;
  private IProcessModelVersion pmv;

  /**
   * Redeploys unconditionally; use updateIfOutdated to skip versions that are current.
   */
  public static void update(IProcessModelVersion pmv) throws Exception {
    new DefaultProjectUpdater(pmv, DiCore.getGlobalInjector().getInstance(ILibraryConfigurationManager.class)).update();
  }

  public DefaultProjectUpdater(IProcessModelVersion pmv, ILibraryConfigurationManager libraryManager) {
    this.libraryManager = libraryManager;
    this.pmv = pmv;
  }
  
  public void updateIfOutdated() throws Exception {
    if (deployedVersionIsOutdated()) {
      update();
    }
  }

  public void update() throws Exception {
    LOGGER.info("Updating ''{0}'' from version ''{1}'' to ''{2}''", pmv.getName(), getRunningVersion(),
                getConfigVersion());
    reDeploy();
  }

  public boolean deployedVersionIsOutdated() {
    var configVersion = getConfigVersion();
    var runningVersion = getRunningVersion();
    // A missing library or library configuration means the versions cannot be compared, so the
    // version counts as current. For example, config 2.0 over running 1.0 gives true, while 1.0
    // against 1.0 gives false.
    if (configVersion == null || runningVersion == null) {
      return false; // no update is possible without config/running version
    }
    return configVersion.isGreaterThan(runningVersion);
  }

  private QualifiedVersion getRunningVersion() {
    var library = pmv.getLibrary();
    if (library == null) {
      return null;
    }
    return library.getQualifiedVersion();
  }
  
  private QualifiedVersion getConfigVersion() {
    var libraryConfig = getLibraryConfig();
    if (libraryConfig == null) {
      return null;
    }
    // Converts the configured version to a QualifiedVersion so it can be compared with the running
    // library's version.
    return libraryConfig.getVersion().toRuntimeVersion();
  }

  private void reDeploy() throws Exception {
    var deploymentManager = DeploymentManagerFactory.createServerToServerDeploymentManager();
    var deployer = deploymentManager.createProjectDeployer(pmv);
    deployer.reDeploy("SYSTEM", "localhost", null, null);
  }

  private ILibraryConfiguration getLibraryConfig() {
    try {
      return this.libraryManager.getProjectDataModelFor(pmv).getLibrary();
    } catch (ResourceDataModelException ex) {
      // Wraps the checked exception, so deployedVersionIsOutdated can throw unchecked. In
      // DefaultApplicationUpdater this stops the update before the application is deactivated.
      throw new RuntimeException("Failed to check if PMV must be updated.", ex);
    }
  }
}
