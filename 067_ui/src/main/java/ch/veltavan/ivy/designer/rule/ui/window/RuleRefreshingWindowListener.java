/*
 * Registers a workbench window listener that, on a window activation, schedules one background job
 * per Ivy project to refresh that project's "rules" folder from the file system, and then asks to
 * be removed. Registration and removal both go through SwtRunnable.execAsync. Each job resolves
 * its folder handle when it is built and refreshes it to infinite depth only if the folder exists.
 */
package ch.veltavan.ivy.designer.rule.ui.window;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.log.Logger;

import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Refreshes the rules folder of every project once, on the first activation of a workbench window.
 */
public class RuleRefreshingWindowListener extends WindowAdapter {
  private static final Logger LOGGER = Logger.getLogger(RuleRefreshingWindowListener.class);

  public static void register() {
    SwtRunnable.execAsync(() ->
      PlatformUI.getWorkbench().addWindowListener( new RuleRefreshingWindowListener() ));
  }

  private void unregister() {
    SwtRunnable.execAsync(() ->
      PlatformUI.getWorkbench().removeWindowListener(RuleRefreshingWindowListener.this));
  }

  @Override
  public void windowActivated(IWorkbenchWindow workbenchWindow) {
    LOGGER.debug("refreshing rules workspace");
    List<IIvyProject> ivyProjects = IIvyProjectManager.instance().getIvyProjects();
    for (IIvyProject ivyProject : ivyProjects) {
      new RuleRefreshingJob(ivyProject).schedule();
    }
    // Removal is posted rather than done directly, so activations that arrive before the posted
    // removal runs still reach this listener.
    unregister();
  }

  /**
   * Each project gets its own job, so one project's failed refresh does not stop the others.
   */
  private static class RuleRefreshingJob extends Job {

    private final IFolder rulesFolder;

    private RuleRefreshingJob(IIvyProject ivyProject) {
      super("Refresh rules folder in " + ivyProject.getName() + " project");
      // An Eclipse folder handle can be created for a folder that does not exist, which is why run
      // checks exists.
      this.rulesFolder = ivyProject.getProject().getFolder("rules");
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
      try {
        // A project without a rules folder is skipped and still reports OK.
        if (rulesFolder.exists()) {
          rulesFolder.refreshLocal(IResource.DEPTH_INFINITE, monitor);
        }
        return Status.OK_STATUS;
      } catch (CoreException ex) {
        LOGGER.warn("Cannot refresh 'rules' folder.", ex);
        // A failed refresh is logged and reported as a cancel status, not an error status.
        return Status.CANCEL_STATUS;
      }
    }
  }
}
