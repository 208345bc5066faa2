/*
 * Carries the program error target and the timeout error target of a program interface activity
 * over to its replacement. Both old targets are read when the updater is built, and each is mapped
 * to its new pid through the update context.
 */
package ch.veltavan.ivy.process.model.service.update.rule;

import ch.veltavan.ivy.process.model.element.activity.pi.PiCommon;
import ch.veltavan.ivy.process.model.service.update.ElementUpdater;
import ch.veltavan.ivy.process.model.service.update.ElementUpdaterRule;

import java.util.Optional;

public final class ProgramInterfaceUpdater extends ElementUpdaterRule<PiCommon>
{
  public ProgramInterfaceUpdater()
  {
    super(PiCommon.class);
  }

  @Override
  public ElementUpdater<PiCommon> getElementUpdater(PiCommon oldPi)
  {
    // Read once here, not each time the returned updater runs.
    var oldProgramError = oldPi.getProgramException().getTarget();
    var oldTimeoutError = oldPi.getTimeout().getException().getTarget();
    return (newEvent, context) ->
    {
      // With no old target, map is skipped, getNewPid is not called and setPID receives null.
      var newHandlerPid = Optional.ofNullable(oldProgramError).map(context::getNewPid).orElse(null);
      var handler = newEvent.getProgramException().setPID(newHandlerPid);
      newEvent.setProgramException(handler);

      var newTimeHandlerPid = Optional.ofNullable(oldTimeoutError).map(context::getNewPid).orElse(null);
      var timeout = newEvent.getTimeout();
      var timeHandler = timeout.getException().setPID(newTimeHandlerPid);
      // The timeout with its new exception is set back on the event, since the values returned by
      // setPID and setException are what gets stored.
      newEvent.setTimeout(timeout.setException(timeHandler));
    };
  }
}
