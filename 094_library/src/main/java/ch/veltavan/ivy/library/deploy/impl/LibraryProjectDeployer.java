/*
 * Deploys a project as a library in one pass: the nested PmvDeployer collects the library
 * configurations of the deployed process model version and all projects it requires, checks them
 * against the application's existing runtime libraries for an id and version clash, then
 * synchronizes each configuration and, outside multi-project deployments, resolves the matching
 * runtime library. A new PmvDeployer is made per deploy call, so the deployment context is shared
 * by its helpers for that run only.
 */
package ch.veltavan.ivy.library.deploy.impl;

import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.deployer.ProjectDeployer;
import ch.veltavan.ivy.deployment.deployer.ProjectDeployerContext;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.IProjectLibraryConfigurationManager;
import ch.veltavan.ivy.library.LibraryConfigurationSynchronizer;
import ch.veltavan.ivy.library.LibraryResolver;
import ch.veltavan.ivy.library.internal.LibraryConfigurationManager;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.util.IvyRuntimeException;

import jakarta.inject.Inject;

import java.util.List;
import java.util.Set;

public class LibraryProjectDeployer implements ProjectDeployer
{
  /**
   * Filled by injection; getLibraryConfigurations reads it, so the deployer has to be obtained
   * through the injector before deploy runs.
   */
  @Inject
  private LibraryConfigurationManager libManager;

  @Override
  public void deploy(ProjectDeployerContext ctx)
  {
    new PmvDeployer(ctx).execute();
  }

  private class PmvDeployer
  {
    private final ProjectDeployerContext ctx;

    private PmvDeployer(ProjectDeployerContext ctx)
    {
      this.ctx = ctx;
    }

    public void execute()
    {
      ctx.log().info("Deploying library ...");
      // Any failure, including the IvyRuntimeException thrown for a library clash, is rethrown
      // wrapped in a RuntimeException, so callers find the clash message in the cause.
      try
      {
        var libConfigs = getLibraryConfigurations();
        checkLibraryConflict(libConfigs);
        synch(libConfigs);
        ctx.log().info("Successfully deployed library");
      }
      catch (Exception ex)
      {
        throw new RuntimeException("Failed to deploy library", ex);
      }
    }

    private Set<ILibraryConfiguration> getLibraryConfigurations()
    {
      // The search scope covers the deployed project and every project it requires, so those
      // configurations are synchronized as well.
      var manager = libManager.getProjectDataModelFor(ctx.pmv());
      return manager.getDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS).getModels();
    }

    private void checkLibraryConflict(Set<ILibraryConfiguration> libConfigs)
    {
      for (ILibraryConfiguration libConfig : libConfigs)
      {
        checkLibraryConflict(libConfig);
        break;
      }
    }
    
    private void synch(Set<ILibraryConfiguration> libConfigs)
    {
      for (var libraryConfig : libConfigs)
      {
        var configSynchronizer = new LibraryConfigurationSynchronizer(libraryConfig, ctx.log());
        configSynchronizer.synchronize();
        // Multi-project deployments skip resolution here; a single-project deployment runs the
        // resolver once per configuration with a one-element list.
        if (!ctx.multiProject())
        {
          var lib = IProcessModelVersion.of(libraryConfig.project()).getLibrary();
          new LibraryResolver(ctx.log(), List.of(lib)).resolveAndFix();
        }
      }
    }

    private void checkLibraryConflict(ILibraryConfiguration library)
    {
      List<ILibrary> libraries = ctx.pmv().getApplication().getLibraries();
      libraries.forEach(existingLibrary-> checkLibraryConflict(library, existingLibrary));
    }

    private void checkLibraryConflict(ILibraryConfiguration library, ILibrary existingLibrary)
    {
      IProcessModelVersion otherPmv = existingLibrary.getProcessModelVersion();
      // A match owned by the same process model version is the library being redeployed and
      // passes; only a match belonging to another one throws.
      if (library.matches(existingLibrary) && otherPmv.getId() != ctx.pmv().getId())
      {
        throw new IvyRuntimeException(
                "Cannot deploy project because there already exists a library that has the id '"
                        + library.getId().toRuntimeId() + "' and version '" + library.getVersion() + "'");
      }
    }
  }

  @Override
  public int priority()
  {
    return 1_000;
  }

  @Override
  public Set<Category> categories()
  {
    return Set.of(Category.BPM, Category.ENGINE);
  }

}
