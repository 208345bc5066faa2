/*
 * Brings the released projects of an application up to the library versions in their project
 * configuration. update first collects the released version of each process model. It then deletes
 * those whose project directory has vanished from disk, removing them from the list as well. Each
 * remaining version gets a DefaultProjectUpdater, and only outdated ones are kept. If any are
 * left, the application is deactivated, each is redeployed, and the application is reactivated in
 * a finally block. Deletion must come before the outdated check, so removed projects are never
 * compared or redeployed.
 */
package ch.veltavan.ivy.server.internal.apps.update;

import ch.veltavan.ivy.application.ActivityOperationState;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.library.ILibraryConfigurationManager;
import ch.veltavan.util.WaitUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class DefaultApplicationUpdater {

  private final ILibraryConfigurationManager libManager;
  
  @Inject
  public DefaultApplicationUpdater(ILibraryConfigurationManager libManager) {
    this.libManager = libManager;
  }
  
  public void update(IApplication app) throws Exception {
    var deployedPmvs = getPmvsOf(app);
    // Changes deployedPmvs in place through its iterator, so the list passed on holds only
    // projects that still have a directory.
    deleteDeprecatedProjects(deployedPmvs);
    var updaters = getPendingUpdates(deployedPmvs);
    runUpdates(app, updaters);
  }
  
  private List<DefaultProjectUpdater> getPendingUpdates(List<IProcessModelVersion> pmvsToUpdate) throws
          Exception {
    List<DefaultProjectUpdater> updaters = new ArrayList<>();
    for (var pmv : pmvsToUpdate) {
      var updater = new DefaultProjectUpdater(pmv, libManager);
      if (updater.deployedVersionIsOutdated()) {
        updaters.add(updater);
      }
    }
    return updaters;
  }

  private static void runUpdates(IApplication app, List<DefaultProjectUpdater> updaters) throws
          Exception {
    // With no outdated project the application is never deactivated, so nothing changes at
    // runtime.
    boolean needUpdate = !updaters.isEmpty();
    if (needUpdate) {
      app.deactivate();
      try {
        for (var updater : updaters) {
          updater.update();
        }
      } finally {
        // Reactivates the application even if an update throws; any updaters after the failing one
        // are not run.
        app.activate();
      }
    }
  }
  
  private static void deleteDeprecatedProjects(List<IProcessModelVersion> pmvsToUpdate) {
    var it = pmvsToUpdate.iterator();
    while (it.hasNext()) {
      var pmv = it.next();
      if (isDeprecatedCadaver(pmv)) {
        DefaultProjectUpdater.LOGGER.info("Removing deprecated project '"+pmv.getName()+"'");
        deleteProject(pmv);
        // Removing through the iterator avoids a ConcurrentModificationException while the list is
        // being walked.
        it.remove();
      }
    }
  }

  private static boolean isDeprecatedCadaver(IProcessModelVersion pmv) {
    // A released version whose project directory no longer exists on disk counts as deprecated.
    return !new File(pmv.getProjectDirectory()).exists();
  }

  private static List<IProcessModelVersion> getPmvsOf(IApplication app) {
    if (app == null) {
      return Collections.emptyList();
    }
    return app.getProcessModels()
            .stream()
            .map(pm -> pm.getReleasedProcessModelVersion())
            .filter(pmv -> pmv != null)
            .collect(Collectors.toList());
  }
  
  private static void deleteProject(IProcessModelVersion pmv) {
    pmv.deactivate();
    // Polled by WaitUtil for up to 10 seconds; on timeout only a warning is logged, and the
    // process model is deleted anyway.
    Supplier<Boolean> pmvIsInactive = () -> pmv.getActivityOperationState() == ActivityOperationState.INACTIVE;
    try {
      WaitUtil.await(pmvIsInactive, 10, TimeUnit.SECONDS);      
    } catch (TimeoutException ex) {
      DefaultProjectUpdater.LOGGER.warn("Failed to deactivate '"+ pmv+ "' properly before deleting it.");
    }
    pmv.getApplication().deleteProcessModel(pmv.getProcessModel().getName());
  }

}
