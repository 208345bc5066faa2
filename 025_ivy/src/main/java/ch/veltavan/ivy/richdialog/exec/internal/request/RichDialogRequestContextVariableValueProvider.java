package ch.veltavan.ivy.richdialog.exec.internal.request;

import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.request.restricted.variable.IRequestContextVariableValueProvider;
import ch.veltavan.ivy.request.restricted.variable.RequestContextFactory;
import ch.veltavan.ivy.richdialog.config.restricted.RichDialogEvent;
import ch.veltavan.ivy.richdialog.exec.internal.RichDialogContext;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

public class RichDialogRequestContextVariableValueProvider implements IRequestContextVariableValueProvider
{

  @Override
  public void setVariables(RequestContextFactory factory) throws IvyScriptException
  {
    IRichDialogPanel panel = null;
    IProcessModelVersionRequest request = factory.getRequest();
    // Only rich dialog process requests supply a panel and an event. For other requests both stay
    // unset.
    if(request instanceof HttpRichDialogProcessRequest)
    {
      HttpRichDialogProcessRequest rdRequest = (HttpRichDialogProcessRequest) request;
      panel = setPanelVariable(factory, rdRequest);
      setEventVariable(factory, rdRequest);
    }
    // RD is always assigned. It is null when there is no rich dialog panel.
    setIvyRdVariable(factory, panel);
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
      // Scripts receive the underlying source event, not the RichDialogEvent wrapper.
      factory.setVariable(IvyScriptProcessVariables.EVENT, event.getSourceEvent());
    }
  }

  private void setIvyRdVariable(RequestContextFactory factory, IRichDialogPanel panel)
  {
    RichDialogContext rd = null;
    if (panel != null) {
      rd = new RichDialogContext(panel.getPanelAPI());
    }
    factory.setIvyMember(IvyScriptProcessVariables.RD, rd);
  }

}
