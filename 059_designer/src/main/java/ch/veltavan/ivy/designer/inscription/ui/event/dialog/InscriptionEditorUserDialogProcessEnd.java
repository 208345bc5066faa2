/*
 * Builds the inscription editor for a dialog end element with a single name tab backed by a
 * DialogEndConfigurator made from the project and the element. Applying changes runs the base
 * class's finish step and then the configurator's applyToModel, so the name tab's edits reach the
 * element after the shared base work; the help ID names the user-dialog-process-end topic.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.dialog;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.event.dialog.DialogEndConfigurator;
import ch.veltavan.ivy.process.model.element.event.end.dialog.DialogEnd;
import ch.veltavan.ivy.project.IIvyProject;

public class InscriptionEditorUserDialogProcessEnd extends BasicInscriptionEditor<DialogEnd>
{

  private final DialogEndConfigurator elementConfigurator;

  public InscriptionEditorUserDialogProcessEnd(DialogEnd dialogEnd, IIvyProject ivyProject)
  {
    super(dialogEnd, ivyProject);
    this.elementConfigurator = new DialogEndConfigurator(ivyProject, dialogEnd);
    addTab(new NameTab(this.elementConfigurator));
  }

  @Override
  public String getHelpID()
  {
    return "user-dialog-process-end";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator configurator)
  {
    super.finishApplyToModel(configurator);
    this.elementConfigurator.applyToModel();
  }

}
