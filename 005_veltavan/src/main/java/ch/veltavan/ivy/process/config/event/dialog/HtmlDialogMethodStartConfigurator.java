/*
 * Configures a dialog method start with the shared dialog start logic and chooses the
 * USER_DIALOG_METHOD help context. The base class uses that context for the param and result
 * variables, and unchanged for the result model's in variable.
 */
package ch.veltavan.ivy.process.config.event.dialog;

import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogMethodStart;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;

public class HtmlDialogMethodStartConfigurator
        extends AbstractHtmlDialogStartConfigurator<HtmlDialogMethodStart> {

  public HtmlDialogMethodStartConfigurator(HtmlDialogMethodStart start,
                                           ElementConfiguratorContext ctx) {
    super(start, ctx, IvyScriptProcessVariableHelp.HelpContext.USER_DIALOG_METHOD);
  }
}
