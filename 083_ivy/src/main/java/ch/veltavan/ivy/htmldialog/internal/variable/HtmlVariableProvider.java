/*
 * Declares a single script variable, "html", of type IHtmlDialogContext, with help text for script
 * editors.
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
