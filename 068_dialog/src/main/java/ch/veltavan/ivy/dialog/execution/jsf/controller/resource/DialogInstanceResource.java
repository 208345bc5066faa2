/*
 * Wraps a JSF resource so that its request path also carries the id of the dialog instance that
 * was current when the wrapper was built.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.resource;

import ch.veltavan.ivy.dialog.execution.jsf.controller.IvyJsfIntegrationHelper;

import javax.faces.application.Resource;
import javax.faces.application.ResourceWrapper;

public class DialogInstanceResource extends ResourceWrapper
{
  Resource wrapped;
  String dialogInstanceId;

  public DialogInstanceResource(Resource wrapped)
  {
    this.wrapped = wrapped;
    // The id is read once, at construction, so a dialog runtime must be current then. The leading
    // '&' extends an existing query string rather than starting one.
    dialogInstanceId = "&ch.veltavan.dialog_instance_id=" + IvyJsfIntegrationHelper.getCurrentDialogRuntime().getInstanceId();
  }

  @Override
  public Resource getWrapped()
  {
    return wrapped;
  }

  @Override
  public String getRequestPath()
  {
    return super.getRequestPath() + dialogInstanceId;
  }
}
