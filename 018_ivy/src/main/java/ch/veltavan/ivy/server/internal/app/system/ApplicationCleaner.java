/*
 * Removes process models from an application in two passes. The first pass finds versions whose
 * project directory is no longer a project root: it deactivates each one, waits up to ten seconds
 * for it to become inactive, then deletes its whole process model. The second pass deletes any
 * process model left with no versions. Failures are logged or ignored so that cleaning moves on.
 */
package ch.veltavan.ivy.server.internal.app.system;

import ch.veltavan.ivy.application.ActivityOperationState;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.restricted.DeployArtifact;
import ch.veltavan.log.Logger;
import ch.veltavan.util.WaitUtil;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

class ApplicationCleaner
{
  private static final Logger LOGGER = Logger.getLogger(ApplicationCleaner.class);
  
  public void clean(IApplication app)
  {
    // The order matters: the second pass sees the models that remain after the first pass has
    // deleted some.
    deleteProcessModelVersionsWithNoFiles(app);
    deleteProcessModelsWithNoPmvs(app);
  }

  private static void deleteProcessModelVersionsWithNoFiles(IApplication app)
  {
    for (IProcessModel pm : app.getProcessModels())
    {
      // A failure while listing one model's versions skips only that model.
      try
      {
        for (IProcessModelVersion pmv : pm.getProcessModelVersions())
        {
          deleteProject(pmv);
        }
      }
      catch (Exception ex)
      {
        // do nothing. we could not delete
      }
    }
  }

  private static void deleteProcessModelsWithNoPmvs(IApplication app)
  {
    app.getProcessModels().stream()
            .filter(pm -> pm.getProcessModelVersions().isEmpty())
            .forEach(pm -> pm.getApplication().deleteProcessModel(pm.getName()));
  }
  
  private static void deleteProject(IProcessModelVersion pmv)
  {
    try
    {
      // Versions whose directory is still a project root are kept untouched.
      if (!isDeprecatedCadaver(pmv))
      {
        return;
      }
      LOGGER.info("Removing deprecated project '"+pmv.getName()+"'");
      // The version is deactivated before deletion. If it is still active after ten seconds, only
      // a warning is logged and deletion goes ahead.
      pmv.deactivate();
      waitUntilInactive(pmv);
      // This deletes the entire process model by name, not just this one version.
      pmv.getApplication().deleteProcessModel(pmv.getProcessModel().getName());
    }
    catch(Exception ex)
    {
      // Any failure for one version is logged, and the loop continues with the next.
      LOGGER.warn("Could not delete obsolet pm in system app", ex);
    }
  }

  private static boolean isDeprecatedCadaver(IProcessModelVersion pmv)
  {
    return !new DeployArtifact(Path.of(pmv.getProjectDirectory()))
            .isProjectRoot();
  }

  private static void waitUntilInactive(IProcessModelVersion pmv)
  {
    // The state is re-read on every poll, so the supplier reflects the live activity state.
    BooleanSupplier pmvIsInactive = () -> pmv.getActivityOperationState() == ActivityOperationState.INACTIVE;
    try
    {
      WaitUtil.await(pmvIsInactive, 10, TimeUnit.SECONDS);
    }
    catch(TimeoutException ex)
    {
      LOGGER.warn("Failed to deactivate '"+pmv+"' properly before deleting it.");
    }
  }
}
