/*
 * Builds the inscription editor for a sub-process end element, with a name tab as its only tab.
 * The tab is backed by a CallSubEndConfigurator made from the element and the project's
 * configurator context.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.end;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.event.callsub.CallSubEndConfigurator;
import ch.veltavan.ivy.process.model.element.event.end.CallSubEnd;
import ch.veltavan.ivy.project.IIvyProject;

public class InscriptionEditorEndSub extends BasicInscriptionEditor<CallSubEnd> {
  private CallSubEndConfigurator elementConfigurator;

  public InscriptionEditorEndSub(CallSubEnd callSubEnd, IIvyProject ivyProject) {
    super(callSubEnd, ivyProject);
    elementConfigurator = new CallSubEndConfigurator(callSubEnd, configuratorContext(ivyProject));
    addTab(new NameTab(elementConfigurator));
  }

  @Override
  public String getHelpID() {
    // This help ID is shared with the task end and web service end editors.
    return "process-end";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator configurator) {
    super.finishApplyToModel(configurator);
    // This is called after the base class's finishing step, so the element configurator applies
    // its state last.
    elementConfigurator.applyToModel();
  }
}
