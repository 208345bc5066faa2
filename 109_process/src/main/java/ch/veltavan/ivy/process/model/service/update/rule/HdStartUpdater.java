/*
 * Builds the updater for a replaced dialog start. If the unique-signature service reports the new
 * start's signature as duplicated, a unique signature is generated from the old signature's name.
 * The start's name is then set to the simple form of that new signature.
 */
package ch.veltavan.ivy.process.model.service.update.rule;

import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogStart;
import ch.veltavan.ivy.process.model.service.unique.UniqueSignatureService;
import ch.veltavan.ivy.process.model.service.update.ElementUpdater;
import ch.veltavan.ivy.process.model.service.update.ElementUpdaterRule;

public class HdStartUpdater extends ElementUpdaterRule<DialogStart>
{
  private final GuidUpdater guidUpdater = new GuidUpdater();

  public HdStartUpdater()
  {
    super(DialogStart.class);
  }

  @Override
  public ElementUpdater<DialogStart> getElementUpdater(DialogStart oldStart)
  {
    return (newStart, context) ->
    {
      var service = new UniqueSignatureService(newStart);
      if (service.isDuplicated())
      {
        var startName = new SynchNameWithSignature(newStart);
        service.generateFor(oldStart.getSignature().getName());
        startName.synchWithSimpleSignature();
      }
      // Runs on every update, whether or not the signature was regenerated.
      guidUpdater.getElementUpdater(oldStart).updateElement(newStart, context);
    };
  }
}
