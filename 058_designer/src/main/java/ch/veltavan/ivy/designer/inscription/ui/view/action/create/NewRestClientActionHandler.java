/*
 * Handles the "newRestClient" action for a REST client call element. It opens the new REST client
 * wizard by id, and when the wizard returns a non-empty selection it assigns the created client's
 * id to the call's target and marks the process changed. Any exception along the way is logged as
 * a warning instead of escaping the SWT runnable.
 */
package ch.veltavan.ivy.designer.inscription.ui.view.action.create;

import ch.veltavan.eclipse.util.EclipseSelectionUtil;
import ch.veltavan.ivy.designer.inscription.ui.view.action.SwtInscriptionActionHandler;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.inscription.lsp.server.protocol.ElementSelection;
import ch.veltavan.ivy.lsp.common.action.ActionContext;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.activity.RestClientCall;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestTarget;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.log.Logger;

import org.eclipse.jface.viewers.ISelection;

@SuppressWarnings("restriction")
public class NewRestClientActionHandler extends SwtInscriptionActionHandler
{
  private static final Logger LOGGER = Logger.getLogger(NewRestClientActionHandler.class);
  private static final String ID = "newRestClient";

  @Override
  public String kindId()
  {
    return ID;
  }

  @Override
  protected void swtRunnable(ElementSelection<BaseElement> selection, ActionContext action)
  {
    if(selection.element().isEmpty()) {
      return;
    }
    BaseElement element;
    // Elements of any other type are ignored.
    if (((element = selection.element().get()) instanceof RestClientCall))
    {
      var restCall = (RestClientCall) element;
      try
      {
        // rdm().get() is inside the try block, so a missing process is also caught and logged.
        openRestClientWizard(restCall, selection.rdm().get());
      }
      catch (Exception ex)
      {
        LOGGER.warn("Could not open NewWebServiceClient wizard", ex);
      }
    }
  }

  private void openRestClientWizard(RestClientCall restCall, IProcess processRdm)
  {
    ISelection result = EclipseUiUtil.EclipseWizardUtil.openWizard(EclipseUiUtil.getShell(), "ch.veltavan.ivy.rest.client.ui.internal.wizard.NewRestClientWizard");
    // An empty wizard result leaves the call's target unchanged.
    if (!result.isEmpty())
    {
      // The first selected element is cast to IRestClientConfig. A different type raises
      // ClassCastException, which the caller's catch logs.
      IRestClientConfig newClient = (IRestClientConfig)EclipseSelectionUtil.getFirstElement(result);
      RestTarget target = restCall.getTarget();
      // The value returned by setClientId is what gets stored on the call. Other target settings
      // come from the current target.
      restCall.setTarget(target.setClientId(newClient.getId()));
      fireChange(processRdm);
    }
  }

}
