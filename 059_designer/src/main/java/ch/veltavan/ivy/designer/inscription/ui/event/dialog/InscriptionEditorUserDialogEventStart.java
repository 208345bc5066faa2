/*
 * Builds the inscription editor for an HTML dialog event start with two tabs that share one
 * DialogEventStartConfigurator: a name tab specific to dialog event starts and an output tab. On
 * apply, the base class finishes first and then the shared configurator writes the edits to the
 * element.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.dialog;

import ch.veltavan.ivy.designer.inscription.ui.common.name.UserDialogEventStartNameTab;
import ch.veltavan.ivy.designer.inscription.ui.common.output.ScriptableOutputTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.event.dialog.DialogEventStartConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogEventStart;
import ch.veltavan.ivy.project.IIvyProject;

public class InscriptionEditorUserDialogEventStart extends BasicInscriptionEditor<HtmlDialogEventStart>
{
  private final DialogEventStartConfigurator configurator;

  public InscriptionEditorUserDialogEventStart(HtmlDialogEventStart dialogEventStart, IIvyProject ivyProject)
  {
    super(dialogEventStart, ivyProject);
    this.configurator = new DialogEventStartConfigurator(ivyProject, dialogEventStart);
    addTab(new UserDialogEventStartNameTab(this.configurator));
    // The output tab gets the script view returned by toScriptConfigurator rather than the
    // configurator itself.
    addTab(new ScriptableOutputTab(this.configurator.toScriptConfigurator()));
  }

  @Override
  public String getHelpID()
  {
    return "user-dialog-event-start";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator processConfigurator)
  {
    super.finishApplyToModel(processConfigurator);
    this.configurator.applyToModel();
  }
}
