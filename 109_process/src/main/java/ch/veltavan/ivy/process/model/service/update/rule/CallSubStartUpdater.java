/*
 * Gives a copied call-sub start a new signature name when its signature clashes with another
 * callable start anywhere in the root process tree, and renames the start to match.
 */
package ch.veltavan.ivy.process.model.service.update.rule;

import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.model.service.unique.UniqueSignatureService;
import ch.veltavan.ivy.process.model.service.update.ElementUpdater;
import ch.veltavan.ivy.process.model.service.update.ElementUpdaterRule;

public class CallSubStartUpdater extends ElementUpdaterRule<CallSubStart>
{
  public CallSubStartUpdater()
  {
    super(CallSubStart.class);
  }

  @Override
  public ElementUpdater<CallSubStart> getElementUpdater(CallSubStart oldStart)
  {
    return (newStart, context) -> {
      UniqueSignatureService signature = new UniqueSignatureService(newStart);
      if (signature.isDuplicated())
      {
        SynchNameWithSignature startName = new SynchNameWithSignature(newStart);
        // The old start's signature name is the base, so "call" becomes "call2" when a sibling
        // "call" exists.
        signature.generateFor(oldStart.getSignature().getName());
        startName.synchWithSimpleSignature();
      }
    };
  }
}
