/*
 * Builds the inscription editor for a call-sub start element. The constructor creates one
 * configurator for the element and passes it, or views derived from it, to a name tab, a start tab
 * for input parameters and a result tab. When the editor applies its changes, finishApplyToModel
 * writes this configurator back to the model.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.sub;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.event.start.ParameterTable.ParameterOptions;
import ch.veltavan.ivy.designer.inscription.ui.event.start.StartTab;
import ch.veltavan.ivy.designer.inscription.ui.event.start.result.StartResultTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.event.callsub.CallSubStartConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.project.IIvyProject;

public class InscriptionEditorStartSub extends BasicInscriptionEditor<CallSubStart>
{
  private final CallSubStartConfigurator elementConfigurator;

  public InscriptionEditorStartSub(CallSubStart callSubStart, IIvyProject ivyProject)
  {
    super(callSubStart, ivyProject);
    // The name tab uses this configurator directly, and the start and result tabs get
    // configurators derived from it. finishApplyToModel applies only this object.
    elementConfigurator = new CallSubStartConfigurator(callSubStart, configuratorContext(ivyProject));
    var nameTab = addTab(new NameTab((AbstractProxyElementConfigurator) elementConfigurator));
    
    var startTab = addTab(new StartTab(
          elementConfigurator.toInputParamConfigurator(),
          ParameterOptions.enhancedInputParameters()));
    // Runs after both tabs have been added, because it links the start tab to the name tab object
    // that addTab returned.
    startTab.synchronizeNameTo(nameTab);
    
    addTab(new StartResultTab(
          elementConfigurator.toResultConfigurator(),
          ParameterOptions.enhancedResultParameters()));
  }

  @Override
  public String getHelpID()
  {
    return "call-sub";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator configurator)
  {
    elementConfigurator.applyToModel();
  }
}
