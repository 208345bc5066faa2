/*
 * Task request bound to a non-null ULC widget, reporting the widget's innermost panel and path.
 * pushContext pushes the widget onto the RichDialogMetaData component stack after the task
 * context. popContext undoes the two steps in reverse order, so calls must pair.
 */
package ch.veltavan.ivy.richdialog.exec.internal.request;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.request.impl.TaskRequest;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ITask;

import com.solvozo.base.application.ULCComponent;

import java.util.Map;

public class RichDialogWidgetRequest extends TaskRequest
{

  private ULCComponent fWidget;

  public RichDialogWidgetRequest(IProcessModelVersion pmv, String requestPath, Map<String, Object> parameters,
          ITask task, ISession session, ULCComponent widget)
  {
    super(pmv, requestPath, parameters, task, session);
    // The null check runs only when assertions are enabled.
    assert (widget != null) : "Parameter widget must not be null";
    fWidget = widget;
  }

  public ULCComponent getWidget()
  {
    return fWidget;
  }

  public IRichDialogPanel getPanel()
  {
    // Resolves the innermost enclosing panel of the widget on each call, cast to IRichDialogPanel.
    return (IRichDialogPanel) RichDialogUtil.getInnermostPanel(fWidget);
  }

  @Override
  protected String getDisplayString()
  {
    return "ULC: " + getRequestPath() + "->" + RichDialogUtil.getPath(fWidget);
  }

  @Override
  public void pushContext()
  {
    super.pushContext();
    // Pushed after the parent context so that popContext can remove it first.
    RichDialogMetaData.pushRichDialogComponent(fWidget);
  }

  @Override
  public void popContext()
  {
    // The reverse of pushContext: the component comes off before the task context is popped.
    RichDialogMetaData.popRichDialogComponent();
    super.popContext();
  }

}
