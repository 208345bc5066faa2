/*
 * Holds a project's ProjectMode, starting as UNKNOWN, and works it out from the project model with
 * the shared evaluator on first use or on refresh(). Changes of mode are reported through
 * project.changed(), except a change to MISSING.
 */
package ch.veltavan.ivy.application.project.impl;

import ch.veltavan.ivy.application.project.ProjectState;
import ch.veltavan.ivy.application.project.service.impl.ProjectServiceManager;

public class ProjectStateImpl implements ProjectState {

  private final Object LOCK = new Object();

  private final ProjectImpl project;
  private ProjectState.ProjectMode mode = ProjectMode.UNKNOWN;

  private final ProjectStateEvaluator evaluator;

  public ProjectStateImpl(ProjectImpl project) {
    this.project = project;
    this.evaluator = ProjectStateEvaluator.instance();
  }

  @Override
  public ProjectState.ProjectMode mode() {
    return mode;
  }

  /**
   * Evaluates lazily: the first call made while the mode is UNKNOWN runs refresh() under the lock,
   * and the check is repeated inside so that concurrent callers evaluate only once.
   */
  public boolean ready() {
    if (mode == ProjectMode.UNKNOWN) {
      synchronized (LOCK) {
        if (mode == ProjectMode.UNKNOWN) {
          refresh();
        }
        return mode == ProjectMode.OK;
      }
    }
    return mode == ProjectMode.OK;
  }

  public boolean canBeConverted() {
    return mode == ProjectMode.OUTDATED;
  }

  @Override
  public ProjectMode refresh() {
    boolean fire = false;
    synchronized (LOCK) {
      var oldProjectState = mode;
      var versionState = evaluator.eval(project.model());
      fire = setMode(oldProjectState, versionState);
    }
    // changed() is called after the lock is released, so code run by the notification does not
    // execute while this state holds its lock.
    if (fire) {
      project.changed();
    }
    return mode;
  }

  private boolean setMode(ProjectMode oldMode, ProjectMode newMode) {
    if (oldMode != newMode) {
      mode = newMode;
      // A change to MISSING updates the mode but reports false, so no change notification is sent
      // for it.
      if (newMode == ProjectMode.MISSING) {
        return false;
      }
      return true;
    }
    return false;
  }

  @Override
  public String errorMessage() {
    // When ready, the message comes from the project's own service; otherwise it is the mode's
    // message followed by the project root path.
    if(ready()) {
      return ProjectServiceManager.instance().getOrCreate(project).errorMessage();
    }
    return mode.message()+" " +project.model().fs().rootPath();
  }
}
