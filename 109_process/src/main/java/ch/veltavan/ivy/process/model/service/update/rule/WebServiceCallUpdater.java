/*
 * Remaps the service exception target of a replaced web service call to the pid the update context
 * gives for the old target. The old target is read when the updater is built.
 */
package ch.veltavan.ivy.process.model.service.update.rule;

import ch.veltavan.ivy.process.model.element.activity.WebServiceCall;
import ch.veltavan.ivy.process.model.service.update.ElementUpdater;
import ch.veltavan.ivy.process.model.service.update.ElementUpdaterRule;

public final class WebServiceCallUpdater extends ElementUpdaterRule<WebServiceCall>
{
  public WebServiceCallUpdater()
  {
    super(WebServiceCall.class);
  }

  @Override
  public ElementUpdater<WebServiceCall> getElementUpdater(WebServiceCall oldCall)
  {
    var oldError = oldCall.getServiceException().getTarget();
    return (newStart, context) ->
    {
      // With no old target the new call is not touched.
      if (oldError != null)
      {
        var newErrorPid = context.getNewPid(oldError);
        newStart.setServiceException(newStart.getServiceException().setPID(newErrorPid));
      }
    };
  }
}
