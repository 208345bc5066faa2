/*
 * Combines two repairs for a request start: first the permission-error target, through
 * ProtectedStartUpdater, then the task expiry target, through TaskSwitchUpdater.
 */
package ch.veltavan.ivy.process.model.service.update.rule;

import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.service.update.ElementUpdater;
import ch.veltavan.ivy.process.model.service.update.ElementUpdaterRule;

public final class RequestStartUpdater extends ElementUpdaterRule<RequestStart> {

  private final TaskSwitchUpdater taskUpdater;
  private final ProtectedStartUpdater startUpdater;

  public RequestStartUpdater() {
    super(RequestStart.class);
    this.startUpdater = new ProtectedStartUpdater();
    this.taskUpdater = new TaskSwitchUpdater();
  }

  @Override
  public ElementUpdater<RequestStart> getElementUpdater(RequestStart oldStart) {
    // Both inner updaters are built from oldStart when this lambda runs, not when
    // getElementUpdater is called.
    return (newStart, context) -> {
      startUpdater.getElementUpdater(oldStart)
          .updateElement(newStart, context);
      taskUpdater.getElementUpdater(oldStart)
          .updateElement(newStart, context);
    };
  }

}
