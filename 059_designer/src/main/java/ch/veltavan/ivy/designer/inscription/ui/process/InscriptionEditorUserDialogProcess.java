/*
 * Inscription editor for HTML dialog logic. It uses the same root-process configurator as business
 * processes but offers only a name tab and a permissions tab. Applying runs the base class's
 * finish step first, then commits the configurator and hands the process to the shared save
 * routine in InscriptionEditorProcess.
 */
package ch.veltavan.ivy.designer.inscription.ui.process;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTabUiModel;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.designer.inscription.ui.process.permissions.ProcessPermissionsTab;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.process.RootProcessElementConfigurator;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.project.IIvyProject;

public class InscriptionEditorUserDialogProcess extends BasicInscriptionEditor<Process>
{
  private final RootProcessElementConfigurator configurator;

  public InscriptionEditorUserDialogProcess(Process process, IIvyProject ivyProject)
  {
    // Fixed title; unlike InscriptionEditorProcess, the process kind is not checked.
    super(process, "Html Dialog Logic", ivyProject);
    this.configurator = new RootProcessElementConfigurator(process, configuratorContext(ivyProject));
    NameTabUiModel nameTabUiModel = NameTabUiModel.createWithDisabledName((AbstractProxyElementConfigurator) configurator, process::getName);
    addTab(new NameTab(nameTabUiModel));
    addTab(new ProcessPermissionsTab(configurator.toPermissionConfigurator()));
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator processConfig)
  {
    super.finishApplyToModel(processConfig);
    configurator.applyToModel();
    // The save check runs later on the UI thread, after this commit.
    InscriptionEditorProcess.storeOrMakeEditorDirty(configurator.processElement);
  }

  @Override
  public String getHelpID()
  {
    return "user-dialog";
  }
}
