/*
 * Builds the updater for a replaced web service start. If the new signature is duplicated, a
 * unique one is generated from the old signature's name. The start's name is then set to that
 * signature's simple form. The protected-start rule then remaps the permission error target.
 */
package ch.veltavan.ivy.process.model.service.update.rule;

import ch.veltavan.ivy.process.model.element.event.start.WebserviceStart;
import ch.veltavan.ivy.process.model.service.unique.UniqueSignatureService;
import ch.veltavan.ivy.process.model.service.update.ElementUpdater;
import ch.veltavan.ivy.process.model.service.update.ElementUpdaterRule;

public class WebServiceStartUpdater extends ElementUpdaterRule<WebserviceStart>
{
  private final ProtectedStartUpdater startUpdater = new ProtectedStartUpdater();

  public WebServiceStartUpdater()
  {
    super(WebserviceStart.class);
  }

  @Override
  public ElementUpdater<WebserviceStart> getElementUpdater(WebserviceStart oldStart)
  {
    return (newStart, context) ->
    {
      var signature = new UniqueSignatureService(newStart);
      if (signature.isDuplicated())
      {
        var startName = new SynchNameWithSignature(newStart);
        signature.generateFor(oldStart.getSignature().getName());
        startName.synchWithSimpleSignature();
      }
      // Runs even when the signature was not duplicated.
      startUpdater.getElementUpdater(oldStart).updateElement(newStart, context);
    };
  }
}
