/*
 * Supplies script variables for each request. For every request it builds an HTML dialog context
 * from the request and registers it as the HTML ivy member. It then looks at page variables, which
 * apply only to HttpProcessPageRequest instances that carry task process data.
 */
package ch.veltavan.ivy.htmldialog.request.impl;

import ch.veltavan.ivy.htmldialog.HtmlDialogContextFactory;
import ch.veltavan.ivy.htmldialog.IHtmlDialogContext;
import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.request.restricted.variable.IRequestContextVariableValueProvider;
import ch.veltavan.ivy.request.restricted.variable.RequestContextFactory;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.workflow.IProcessData;

public class HtmlRequestContextVariableValueProvider implements IRequestContextVariableValueProvider
{

	public void setVariables(RequestContextFactory factory) throws IvyScriptException
	{
    // The HTML member is set first and for every request type, since the page step may return
    // early.
    setIvyHtmlVariable(factory);
    setPageVariables(factory);
	}

  private void setIvyHtmlVariable(RequestContextFactory factory)
  {
    IProcessModelVersionRequest request = factory.getRequest();
    IHtmlDialogContext html = HtmlDialogContextFactory.createHtmlDialogContext(request);
    factory.setIvyMember(IvyScriptProcessVariables.HTML, html);
  }

  private void setPageVariables(RequestContextFactory factory)
  {
    IProcessModelVersionRequest request = factory.getRequest();
    // Other request kinds carry no task page data, so the method stops here for them.
    if (!(request instanceof HttpProcessPageRequest))
    {
      return;
    }
    HttpProcessPageRequest pageRequest = (HttpProcessPageRequest) request;
    IProcessData processData = pageRequest.getTaskProcessData();
    if (processData == null)
    {
      return;
    }
  }
}
