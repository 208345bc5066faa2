/*
 * Binds the html script variable in a request context to the HTML dialog context returned by
 * IHtmlDialogContext.current() at the moment setVariables runs.
 */
package ch.veltavan.ivy.htmldialog.internal.variable;

import ch.veltavan.ivy.htmldialog.IHtmlDialogContext;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.vars.request.RequestContextFactory;
import ch.veltavan.ivy.scripting.vars.request.RequestContextVariableValueProvider;

/**
 * Provides the {@code $html} variable for a
 * given {@link RequestContextFactory}.
 */
public class HtmlRequestContextVariableValueProvider implements RequestContextVariableValueProvider
{
  @Override
  public void setVariables(RequestContextFactory scriptDumpFactory) throws IvyScriptException
  {
    // Uses the same name, html, that HtmlVariableProvider declares with the IHtmlDialogContext
    // type.
    scriptDumpFactory.setIvyMember("html", IHtmlDialogContext.current());
  }
}
