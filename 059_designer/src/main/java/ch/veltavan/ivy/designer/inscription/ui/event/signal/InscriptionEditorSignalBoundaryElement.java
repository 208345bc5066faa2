/*
 * Builds the inscription editor for a signal boundary event. One configurator wraps the element
 * and the project's configurator context, and all three tabs work through it. The constructor adds
 * a name tab, then a signal tab whose signal code feeds the name tab's name, then an output tab
 * built on the configurator's script view. On apply, the base class step runs first and the
 * configurator then writes its state to the element.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.signal;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.common.output.ScriptableOutputTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.event.signal.SignalBoundaryEventConfigurator;
import ch.veltavan.ivy.process.model.element.event.boundary.SignalBoundaryEvent;
import ch.veltavan.ivy.project.IIvyProject;

/**
 * A signal boundary element editor
 */
public class InscriptionEditorSignalBoundaryElement extends BasicInscriptionEditor<SignalBoundaryEvent> {

  /**
   * Shared by every tab and kept so that finishApplyToModel can apply it.
   */
  private final SignalBoundaryEventConfigurator configurator;

  public InscriptionEditorSignalBoundaryElement(SignalBoundaryEvent signalBoundary, IIvyProject ivyProject) {
    super(signalBoundary, ivyProject);
    configurator = new SignalBoundaryEventConfigurator(signalBoundary, configuratorContext(ivyProject));
    var nameTab = addTab(new NameTab(configurator));
    var signalTab = addTab(new SignalBoundaryTab(configurator));
    signalTab.synchronizeNameTo(nameTab);
    addTab(new ScriptableOutputTab(configurator.toScriptConfigurator()));
  }

  @Override
  public String getHelpID() {
    return "signal-boundary-event";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator processConfigurator) {
    super.finishApplyToModel(processConfigurator);
    configurator.applyToModel();
  }
}
