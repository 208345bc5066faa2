/*
 * Holds, for one request, the single end executor with the highest priority offered so far and
 * keeps the others out. Callers add executors with a priority as elements finish and then read the
 * winner with getHighestPriorityExecutor. clear resets the state, so the next executor offered is
 * always taken.
 */
package ch.veltavan.ivy.bpm.engine.restricted;

import ch.veltavan.di.scope.IvyRootRequestScoped;
import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IRequestEndExecutor;

/**
 * The {@link RequestEndProcessor} ensures that only one end of the business request will be executed.
 * The other available end executors will be held back and therefore will provide a state which can
 * be serialized via split job.
 */
@IvyRootRequestScoped
public class RequestEndProcessor {

  private IRequestEndExecutor highestRequestEndExecutor;
  private Priority currentPriority;

  /**
   * Defines the priorities with which the {@link RequestEndProcessor} will handle every endElement
   */
  public static enum Priority {
    /**
     * Levels run from 0 to 3. TASK_SWITCH and WEB_PAGE share level 3, so neither can replace the
     * other.
     */
    NO_UI(0),
    END_PAGE_WITH_AUTO_PAGE(1),
    END_PAGE(2),
    TASK_SWITCH(3),
    WEB_PAGE(3);

    private final int priorityLevel;

    Priority(int priorityLevel) {
      this.priorityLevel = priorityLevel;
    }

    public boolean isHigherPrioThan(Priority other) {
      if (priorityLevel > other.priorityLevel) {
        return true;
      } else {
        return false;
      }
    }
  }

  public void addRequestEndExecutor(IRequestEndExecutor requestEndExecutor, Priority priority) {
    // A new executor wins only with a strictly higher level; for example, END_PAGE replaces NO_UI.
    // One at an equal or lower level is dropped, except that a second TASK_SWITCH, a second
    // WEB_PAGE or any mix of the two raises a BPM system error.
    if (doesRequestEndExecutorExist() && (priority.isHigherPrioThan(currentPriority) == false)) {
      if (currentPriority == Priority.TASK_SWITCH && priority == Priority.TASK_SWITCH) {
        throw BpmSystemErrorBuilder.create().withMessage(
                "More than one TaskSwitch element after a splitted process is not allowed.").build();
      } else if (currentPriority == Priority.WEB_PAGE && priority == Priority.WEB_PAGE) {
        throw BpmSystemErrorBuilder.create().withMessage("More than one Web page element executed within this request.")
                .build();
      } else if (((currentPriority == Priority.TASK_SWITCH && priority == Priority.WEB_PAGE)
              || (currentPriority == Priority.WEB_PAGE && priority == Priority.TASK_SWITCH))) {
        throw BpmSystemErrorBuilder.create()
                .withMessage("Task Switch elements and Web page elements cannot be mixed in a split.").build();
      }
    } else {
      setMainEndExecutor(requestEndExecutor, priority);
    }
  }

  private boolean doesRequestEndExecutorExist() {
    if (currentPriority != null) {
      return true;
    } else {
      return false;
    }
  }

  private void setMainEndExecutor(IRequestEndExecutor requestEndExecutor, Priority priority) {
    // Priority and executor are always set together, so a non-null currentPriority means an
    // executor is held.
    currentPriority = priority;
    highestRequestEndExecutor = requestEndExecutor;
  }

  public IRequestEndExecutor getHighestPriorityExecutor() {
    return highestRequestEndExecutor;
  }

  public void clear() {
    currentPriority = null;
    highestRequestEndExecutor = null;
  }
}
