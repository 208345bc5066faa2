/*
 * Dialog start configurator that reuses the shared base and fixes the callee help context.
 */
package ch.veltavan.ivy.process.config.event.dialog;

import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogStart;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;

public class DialogStartConfigurator extends AbstractDialogStartConfigurator<HtmlDialogStart>
{
  public DialogStartConfigurator(IIvyProject project, HtmlDialogStart start)
  {
    // The base turns CALLEE into CALLEE_RESULT_MAPPING for the result model only.
    super(project, start, IvyScriptProcessVariableHelp.HelpContext.CALLEE);
  }
}
