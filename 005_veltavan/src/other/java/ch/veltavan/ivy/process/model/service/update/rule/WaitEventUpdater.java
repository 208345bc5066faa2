/*
 * Moves a wait event's timeout-exception handler link onto its new copy: the old handler target is
 * captured when the updater is built, and the returned updater then rewrites the new event's
 * timeout exception to the pid the context maps it to.
 */
package ch.veltavan.ivy.process.model.service.update.rule;

import ch.veltavan.ivy.process.model.element.event.intermediate.WaitEvent;
import ch.veltavan.ivy.process.model.service.update.ElementUpdater;
import ch.veltavan.ivy.process.model.service.update.ElementUpdaterRule;

public final class WaitEventUpdater extends ElementUpdaterRule<WaitEvent> {

  public WaitEventUpdater() {
    super(WaitEvent.class);
  }

  @Override
  public ElementUpdater<WaitEvent> getElementUpdater(WaitEvent oldEvent) {
    var oldErrorHandler = oldEvent.getTimeout().getException().getTarget();
    // No old handler means nothing to remap, so the updater does nothing.
    if (oldErrorHandler == null) {
      return (waitEvent, context) -> {};
    }
    return (newEvent, context) -> {
      var newHandlerPid = context.getNewPid(oldErrorHandler);
      var timeout = newEvent.getTimeout();
      // The pid is set on the exception, the exception on the timeout, and the timeout back on the
      // event.
      var updatedTimeout = timeout.setException(timeout.getException().setPID(newHandlerPid));
      newEvent.setTimeout(updatedTimeout);
    };
  }

}
