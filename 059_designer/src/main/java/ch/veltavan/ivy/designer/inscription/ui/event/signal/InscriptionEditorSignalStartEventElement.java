/*
 * Builds the inscription editor for a signal start event with the same three tabs as the boundary
 * editor: name, signal and scriptable output. All three share one configurator. The signal tab is
 * linked to the name tab before it is added, so its signal code can feed the name field.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.signal;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.common.output.ScriptableOutputTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.event.signal.SignalStartEventConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.SignalStartEvent;
import ch.veltavan.ivy.project.IIvyProject;

/**
 * A signal start element editor
 */
public class InscriptionEditorSignalStartEventElement extends BasicInscriptionEditor<SignalStartEvent> {

  private final SignalStartEventConfigurator configurator;

  public InscriptionEditorSignalStartEventElement(SignalStartEvent signalStart, IIvyProject ivyProject) {
    super(signalStart, ivyProject);
    configurator = new SignalStartEventConfigurator(signalStart, configuratorContext(ivyProject));
    var nameTab = new NameTab(configurator);
    addTab(nameTab);
    var signalTab = new SignalStartTab(configurator);
    signalTab.synchronizeNameTo(nameTab);
    addTab(signalTab);
    addTab(new ScriptableOutputTab(configurator.toScriptConfigurator()));
  }

  @Override
  public String getHelpID() {
    return "signal-start";
  }

  /**
   * Runs the base class's apply step first, then has the shared configurator write its state to
   * the signal start element.
   */
  @Override
  protected void finishApplyToModel(IProcessConfigurator processConfigurator) {
    super.finishApplyToModel(processConfigurator);
    configurator.applyToModel();
  }

}
