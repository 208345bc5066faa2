/*
 * Fills IvyScript request context variables for rich dialog process requests. Only an
 * HttpRichDialogProcessRequest sets anything: its panel, the source event of its rich dialog
 * event, and an rd ivy member wrapping the panel API. Any other request leaves the factory
 * untouched.
 */
package ch.veltavan.ivy.richdialog.exec.internal.request;

import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.richdialog.config.restricted.RichDialogEvent;
import ch.veltavan.ivy.richdialog.exec.internal.RichDialogContext;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.vars.request.RequestContextFactory;
import ch.veltavan.ivy.scripting.vars.request.RequestContextVariableValueProvider;

public class RichDialogRequestContextVariableValueProvider implements RequestContextVariableValueProvider
{

  @Override
  public void setVariables(RequestContextFactory factory) throws IvyScriptException
  {
    IRichDialogPanel panel = null;
    IRequest request = IRequest.current();
    // A request that is not a rich dialog process request leaves panel null, so no variables or
    // members are set.
    if(request instanceof HttpRichDialogProcessRequest)
    {
      HttpRichDialogProcessRequest rdRequest = (HttpRichDialogProcessRequest) request;
      panel = setPanelVariable(factory, rdRequest);
      // The variable holds the wrapped source event, not the RichDialogEvent itself, and is
      // skipped when there is no event.
      setEventVariable(factory, rdRequest);
    }
    // RD is assigned only with a rich dialog panel: other requests keep their ivy members.
    if (panel != null)
    {
      setIvyRdVariable(factory, panel);
    }
  }

  private IRichDialogPanel setPanelVariable(RequestContextFactory factory, HttpRichDialogProcessRequest rdRequest) throws IvyScriptException
  {
    IRichDialogPanel panel = rdRequest.getPanel();
    if (panel != null)
    {
      factory.setVariable(IvyScriptProcessVariables.PANEL, panel);
    }
    return panel;
  }

  private void setEventVariable(RequestContextFactory factory, HttpRichDialogProcessRequest rdRequest) throws IvyScriptException
  {
    RichDialogEvent event = rdRequest.getRichDialogEvent();
    if (event != null)
    {
      factory.setVariable(IvyScriptProcessVariables.EVENT, event.getSourceEvent());
    }
  }

  private void setIvyRdVariable(RequestContextFactory factory, IRichDialogPanel panel)
  {
    RichDialogContext rd = null;
    // The only caller passes a non-null panel, so rd is set whenever this method runs.
    if (panel != null) {
      rd = new RichDialogContext(panel.getPanelAPI());
    }
    // The member is registered under the RD variable's name.
    factory.setIvyMember(IvyScriptProcessVariables.RD.getVariableName(), rd);
  }

}
