/*
 * Builds the inscription editor for an HTML dialog start with name, start and result tabs, all
 * backed by one DialogStartConfigurator. The start tab edits input parameters through the
 * configurator's input-parameter view and is kept in step with the name tab; the result tab edits
 * results through the result view. On apply, the base class finishes first and the configurator
 * then writes the edits back.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.dialog;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.event.start.ParameterTable;
import ch.veltavan.ivy.designer.inscription.ui.event.start.StartTab;
import ch.veltavan.ivy.designer.inscription.ui.event.start.result.StartResultTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.event.dialog.DialogStartConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogStart;
import ch.veltavan.ivy.process.model.service.defaults.event.start.hd.HdStartRuleHelper;
import ch.veltavan.ivy.project.IIvyProject;

public class InscriptionEditorUserDialogInitStart extends BasicInscriptionEditor<HtmlDialogStart>
{
  private final DialogStartConfigurator elementConfigurator;

  public InscriptionEditorUserDialogInitStart(HtmlDialogStart methodStart, IIvyProject ivyProject)
  {
    super(methodStart, ivyProject);
    this.elementConfigurator = new DialogStartConfigurator(ivyProject, methodStart);
    var nameTab = addTab(new NameTab(this.elementConfigurator));
    // Uses the enhanced input options, whereas the method start editor uses the default ones.
    var startTab = addTab(new StartTab(this.elementConfigurator.toInputParamConfigurator(), ParameterTable.ParameterOptions.enhancedInputParameters()));
    // Needs both tabs to exist already, which is why addTab's return values are kept;
    // HdStartRuleHelper::getElementSignatureName supplies the name used for this synchronization.
    startTab.synchronizeNameTo(nameTab, HdStartRuleHelper::getElementSignatureName);
    addTab(new StartResultTab(this.elementConfigurator.toResultConfigurator(), ParameterTable.ParameterOptions.enhancedResultParameters()));
  }

  @Override
  public String getHelpID()
  {
    return "user-dialog-start";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator configurator)
  {
    super.finishApplyToModel(configurator);
    this.elementConfigurator.applyToModel();
  }
}
