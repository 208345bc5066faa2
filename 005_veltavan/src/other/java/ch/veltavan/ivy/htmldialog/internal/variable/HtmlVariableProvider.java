/*
 * Declares the html script member, typed as IHtmlDialogContext and with help text, as a
 * one-element stream; its runtime value is bound by HtmlRequestContextVariableValueProvider.
 */
package ch.veltavan.ivy.htmldialog.internal.variable;

import ch.veltavan.ivy.htmldialog.IHtmlDialogContext;
import ch.veltavan.ivy.scripting.vars.IvyMemberVariableProvider;

import java.util.stream.Stream;

public class HtmlVariableProvider implements IvyMemberVariableProvider
{

  @Override
  public Stream<ScriptVar> ivyMembers()
  {
    var html = ScriptVar.create("html", IHtmlDialogContext.class)
        .helpText("Provides actions within the context of the executed HTML dialog.");
    return Stream.of(html);
  }

}
