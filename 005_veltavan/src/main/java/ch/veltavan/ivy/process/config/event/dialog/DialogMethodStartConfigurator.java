/*
 * Dialog method start configurator: all behaviour comes from the shared dialog start base, with
 * the user-dialog-method help context fixed.
 */
package ch.veltavan.ivy.process.config.event.dialog;

import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogMethodStart;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;

public class DialogMethodStartConfigurator extends AbstractDialogStartConfigurator<HtmlDialogMethodStart>
{
  public DialogMethodStartConfigurator(IIvyProject project, HtmlDialogMethodStart start)
  {
    // Passed through unchanged, so the result model also uses this context.
    super(project, start, IvyScriptProcessVariableHelp.HelpContext.USER_DIALOG_METHOD);
  }
}
