/*
 * Builds the updater for a replaced request start. A duplicated signature is replaced by a unique
 * one generated from the old signature's name. The start is renamed only if its name was blank or
 * equal to its signature name before the change. Then the permission and task expiry error targets
 * are remapped.
 */
package ch.veltavan.ivy.process.model.service.update.rule;

import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.service.unique.UniqueSignatureService;
import ch.veltavan.ivy.process.model.service.update.ElementUpdater;
import ch.veltavan.ivy.process.model.service.update.ElementUpdaterRule;

public final class RequestStartUpdater extends ElementUpdaterRule<RequestStart>
{
  private final TaskSwitchUpdater taskUpdater;
  private final ProtectedStartUpdater startUpdater = new ProtectedStartUpdater();

  public RequestStartUpdater()
  {
    super(RequestStart.class);
    this.taskUpdater = new TaskSwitchUpdater();
  }

  @Override
  public ElementUpdater<RequestStart> getElementUpdater(RequestStart oldStart)
  {
    return (newStart, context) ->
    {
      if (new UniqueSignatureService(newStart).isDuplicated())
      {
        // Must be created before generateFor, so it records the signature in place before the
        // unique one replaces it. synchWithSignatureName compares the name with that recorded
        // signature.
        var startName = new SynchNameWithSignature(newStart);
        new UniqueSignatureService(newStart).generateFor(oldStart.getSignature().getName());
        startName.synchWithSignatureName();
      }
      startUpdater.getElementUpdater(oldStart).updateElement(newStart, context);
      // The start is passed to the single-task rule, which remaps the task expiry target only when
      // the old start has one.
      taskUpdater.getElementUpdater(oldStart).updateElement(newStart, context);
    };
  }
}
