/*
 * Builds the inscription editor for an HTML dialog method start, with a name tab, a start tab for
 * input parameters and a result tab, all working on one DialogMethodStartConfigurator. The start
 * tab is kept in step with the name tab through the element signature name. Results use
 * HdStartResultTab, which allows at most one result parameter. On apply, the base class finishes
 * first, then the configurator writes the edits back.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.dialog;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.event.start.ParameterTable;
import ch.veltavan.ivy.designer.inscription.ui.event.start.StartTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.event.dialog.DialogMethodStartConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogMethodStart;
import ch.veltavan.ivy.process.model.service.defaults.event.start.hd.HdStartRuleHelper;
import ch.veltavan.ivy.project.IIvyProject;

public class InscriptionEditorUserDialogMethodStart extends BasicInscriptionEditor<HtmlDialogMethodStart>
{

  private final DialogMethodStartConfigurator elementConfigurator;

  public InscriptionEditorUserDialogMethodStart(HtmlDialogMethodStart methodStart, IIvyProject ivyProject)
  {
    super(methodStart, ivyProject);
    this.elementConfigurator = new DialogMethodStartConfigurator(ivyProject, methodStart);
    var nameTab = addTab(new NameTab(elementConfigurator));
    var startTab = addTab(new StartTab(this.elementConfigurator.toInputParamConfigurator(), ParameterTable.ParameterOptions.defaultInputParameters()));
    startTab.synchronizeNameTo(nameTab, HdStartRuleHelper::getElementSignatureName);
    // Unlike the init start editor's StartResultTab with enhanced options, this tab uses default
    // options and the single-result composite.
    addTab(new HdStartResultTab(this.elementConfigurator.toResultConfigurator()));
  }

  @Override
  public String getHelpID()
  {
    return "user-dialog-method-start";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator configurator)
  {
    super.finishApplyToModel(configurator);
    this.elementConfigurator.applyToModel();
  }

}
