/*
 * Sets the current HTML dialog context as the ivy member "html" when the variables of a request
 * context are set up.
 */
package ch.veltavan.ivy.htmldialog.internal.variable;

import ch.veltavan.ivy.htmldialog.IHtmlDialogContext;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.vars.request.RequestContextFactory;
import ch.veltavan.ivy.scripting.vars.request.RequestContextVariableValueProvider;

public class HtmlRequestContextVariableValueProvider implements RequestContextVariableValueProvider
{

  @Override
  public void setVariables(RequestContextFactory factory) throws IvyScriptException
  {
    factory.setIvyMember("html", IHtmlDialogContext.current());
  }
}
