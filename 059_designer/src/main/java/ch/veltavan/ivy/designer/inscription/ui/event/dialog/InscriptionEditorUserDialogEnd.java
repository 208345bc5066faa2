/*
 * Builds the inscription editor for a dialog exit end element. A DialogExitConfigurator made from
 * the project and the element backs the only tab, a name tab. Applying changes runs the base
 * class's finish step first and then lets the configurator write the edits back, and the help ID
 * points to the user-dialog-exit-end topic.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.dialog;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.event.dialog.DialogExitConfigurator;
import ch.veltavan.ivy.process.model.element.event.end.dialog.DialogExit;
import ch.veltavan.ivy.project.IIvyProject;

public class InscriptionEditorUserDialogEnd extends BasicInscriptionEditor<DialogExit>
{
  private final DialogExitConfigurator elementConfigurator;

  public InscriptionEditorUserDialogEnd(DialogExit dialogExit, IIvyProject ivyProject)
  {
    super(dialogExit, ivyProject);
    this.elementConfigurator = new DialogExitConfigurator(ivyProject, dialogExit);
    addTab(new NameTab(this.elementConfigurator));
  }

  @Override
  public String getHelpID()
  {
    return "user-dialog-exit-end";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator configurator)
  {
    super.finishApplyToModel(configurator);
    this.elementConfigurator.applyToModel();
  }

}
