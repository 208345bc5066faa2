/*
 * Pairs a rich dialog process request with a process data object. It copies the parent's servlet
 * request, model version, path, parameters, task, session and identifier into the new request.
 */
package ch.veltavan.ivy.richdialog.exec.internal.request;

import ch.veltavan.ivy.htmldialog.request.IHttpProcessElementDataRequest;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;

public class HttpRichDialogProcessElementDataRequest extends HttpRichDialogProcessRequest
    implements IHttpProcessElementDataRequest
{
  private Object processData;
  private IRichDialogPanel panel;

  HttpRichDialogProcessElementDataRequest(HttpRichDialogProcessRequest httpRichDialogProcessRequest, Object processData)
  {
    super(httpRichDialogProcessRequest.getHttpServletRequest(), httpRichDialogProcessRequest
            .getProcessModelVersion(), httpRichDialogProcessRequest.getRequestPath(),
            httpRichDialogProcessRequest.getParameters(), httpRichDialogProcessRequest.getTask(),
            httpRichDialogProcessRequest.getSession(), httpRichDialogProcessRequest.getIdentifier());
    this.processData = processData;
    // The panel is resolved once here from the parent's panel path. The override below returns
    // this stored value instead of looking it up from the parameters again.
    this.panel = httpRichDialogProcessRequest.getPanel();
  }
  
  public Object getProcessData()
  {
    return processData;
  }

  @Override
  public IRichDialogPanel getPanel()
  {
    return panel;
  }
  
}
