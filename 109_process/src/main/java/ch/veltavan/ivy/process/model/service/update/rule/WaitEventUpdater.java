/*
 * Remaps the timeout error handler of a replaced wait event to its new pid. The old target is read
 * when the updater is built; without one, a no-op updater is returned and the new event's timeout
 * is left as it is.
 */
package ch.veltavan.ivy.process.model.service.update.rule;

import ch.veltavan.ivy.process.model.element.event.intermediate.WaitEvent;
import ch.veltavan.ivy.process.model.service.update.ElementUpdater;
import ch.veltavan.ivy.process.model.service.update.ElementUpdaterRule;

public final class WaitEventUpdater extends ElementUpdaterRule<WaitEvent>
{
  public WaitEventUpdater()
  {
    super(WaitEvent.class);
  }

  @Override
  public ElementUpdater<WaitEvent> getElementUpdater(WaitEvent oldEvent)
  {
    var oldErrorHandler = oldEvent.getTimeout().getException().getTarget();
    if (oldErrorHandler == null)
    {
      return (newElement, context) -> {};
    }
    return (newEvent, context) ->
    {
      var newHandlerPid = context.getNewPid(oldErrorHandler);
      var timeout = newEvent.getTimeout();
      // The timeout with its new exception pid is set back on the event.
      var updated = timeout.setException(timeout.getException().setPID(newHandlerPid));
      newEvent.setTimeout(updated);
    };
  }
}
