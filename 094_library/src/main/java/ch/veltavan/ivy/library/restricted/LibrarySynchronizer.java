/*
 * Deploys library configuration for a process model version as a project resource deployer. Each
 * deploy call creates a LibDeployer bound to that version. It collects library configurations from
 * the version's project and all required projects, then runs a conflict check against libraries
 * already registered in the application. It then synchronizes each configuration with the runtime
 * and, outside multi-project deployments, resolves that project's library. The conflict check runs
 * before any synchronization, so a clash stops deployment before runtime configuration changes.
 */
package ch.veltavan.ivy.library.restricted;

import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.restricted.IProjectResourceDeployer;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.IProjectLibraryConfigurationManager;
import ch.veltavan.ivy.library.LibraryConfigurationSynchronizer;
import ch.veltavan.ivy.library.LibraryResolver;
import ch.veltavan.ivy.library.internal.LibraryConfigurationManager;
import ch.veltavan.ivy.persistence.PersistentObjectDeletedException;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.util.IvyRuntimeException;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class LibrarySynchronizer implements IProjectResourceDeployer {

  /**
   * Read by LibDeployer through the enclosing instance, so it must be injected before deploy is
   * called.
   */
  @Inject
  private LibraryConfigurationManager libManager;

  @Override
  public void deploy(IProcessModelVersion pmv, DeploymentContext context) {
    new LibDeployer(pmv).synchronize(context);
  }

  @Override
  public int priority() {
    return 4998;
  }

  @Override
  public List<String> categories() {
    return List.of("bpm.exec", "engine");
  }

  /**
   * Non-static so it can use libManager; one short-lived instance per deploy call carries the
   * version being deployed.
   */
  private class LibDeployer {
    private final IProcessModelVersion pmv;

    private LibDeployer(IProcessModelVersion pmv) {
      this.pmv = pmv;
    }

    public void synchronize(DeploymentContext context) {
      context.logger().info("Deploying library configuration...");
      try {
        Set<ILibraryConfiguration> libConfigs = getLibraryConfigurations();
        checkLibraryConflict(libConfigs);
        synchronizeWithRuntimeConfig(libConfigs, context);
        context.logger().info("Successful deployed library configuration.\r\n");
      }
      catch (RuntimeException ex) {
        // Unchecked errors such as the conflict error pass through unchanged; only checked
        // exceptions are wrapped below.
        throw ex;
      }
      catch (Exception ex) {
        throw new RuntimeException("Failed to synchronize library configuration", ex);
      }
    }

    private Set<ILibraryConfiguration> getLibraryConfigurations() {
      IProjectLibraryConfigurationManager libConfigMgr =
          libManager.getProjectDataModelFor(pmv);
      // Including required projects means libraries of dependencies are synchronized along with
      // this version.
      return libConfigMgr.getDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS).getModels();
    }

    private void checkLibraryConflict(Set<ILibraryConfiguration> libConfigs)
        throws Exception {
      for (ILibraryConfiguration libConfig : libConfigs) {
        checkLibraryConflict(libConfig);
        return;
      }
    }

    private void synchronizeWithRuntimeConfig(Set<ILibraryConfiguration> libConfigs,
        DeploymentContext context) {
      // Resolution uses the version of the configuration's own project, which may differ from the
      // one being deployed.
      for (ILibraryConfiguration libraryConfig : libConfigs) {
        LibraryConfigurationSynchronizer configSynchronizer =
            new LibraryConfigurationSynchronizer(libraryConfig, context.logger());
        configSynchronizer.synchronize();
        // Multi-project deployments skip resolution here.
        if (!context.multiProject()) {
          LibraryResolver libResolver = new LibraryResolver(context.log(),
              Arrays.asList(IProcessModelVersion.of(libraryConfig.project()).getLibrary()));
          libResolver.resolveAndFix();
        }              
      }
    }

    private void checkLibraryConflict(ILibraryConfiguration library)
        throws Exception {
      // Covers every library in the application, including one owned by this same version.
      List<ILibrary> libraries = pmv.getApplication().getLibraries();
      libraries.forEach(l -> {
        checkLibraryConflict(library, l);
      });
    }

    private void checkLibraryConflict(ILibraryConfiguration library, ILibrary existingLibrary) {
      try {
        IProcessModelVersion otherPmv = existingLibrary.getProcessModelVersion();
        // A match owned by this same version is a redeploy, not a conflict; e.g. an existing id
        // and version held by version 5 aborts deploying version 7 but not redeploying 5.
        if (library.matches(existingLibrary)
            && otherPmv.getId() != this.pmv.getId()) {
          throw new IvyRuntimeException(
              "Cannot deploy project because there already exists "
                  + "a library that has the id '" + library.getId().toRuntimeId() + "' and version '"
                  + library.getVersion() + "'");
        }
      }
      // PMV maybe deleted
      catch (PersistentObjectDeletedException e) {}
    }
    
  }

}
