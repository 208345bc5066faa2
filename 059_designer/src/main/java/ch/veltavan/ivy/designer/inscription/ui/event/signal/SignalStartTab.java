/*
 * Tab for a signal start event that shows a signal code field and an attach-to-business-case
 * checkbox, each bound to the matching model in SignalStartTabUiModel. It can also link its signal
 * code to a name tab's name model.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.signal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameSynchronizer;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.event.signal.widget.SignalTabComposite;
import ch.veltavan.ivy.designer.inscription.ui.model.AbstractUiModelSwtInscriptionTab;
import ch.veltavan.ivy.process.config.event.signal.SignalStartEventConfigurator;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

/**
 * The tab to configure the signal of the signal start element
 */
public class SignalStartTab extends AbstractUiModelSwtInscriptionTab<SignalStartTabUiModel> {

  public SignalStartTab(SignalStartEventConfigurator configurator) {
    super(new SignalStartTabUiModel(configurator));
  }

  @Override
  public String getTabName() {
    return "Signal";
  }

  @Override
  protected Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder) {
    var ui = new SignalTabComposite(parent);
    // The signal code widget gets an ivy project derived from the configurator's project via its
    // process model version, before its text field is bound.
    ui.signalCode.setIvyProject(IIvyProject.of(IProcessModelVersion.of(model.configurator.project)));
    binder.bind(model.signalCode).to(ui.signalCode.text);
    binder.bind(model.attachToBusinessCase).to(ui.attachToBusinessCase);
    return ui;
  }

  /**
   * Same wiring as the boundary tab: the synchronizer listens on the signal code model and takes
   * the name from the element's raw signal code.
   */
  public void synchronizeNameTo(NameTab nameTab) {
    NameSynchronizer.create(model.configurator.processElement, nameTab.getTabContentModel().name)
        .listenOn(model.signalCode)
        .nameSupplier(element -> element.getSignalCode().getRawCode())
        .toNameSynchronizer()
        .install();
  }

}
