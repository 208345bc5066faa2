/*
 * Tab with one signal code editor for a boundary event, bound to the script editor model that its
 * UI model holds.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.signal;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameSynchronizer;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.event.signal.widget.SignalBoundaryTabComposite;
import ch.veltavan.ivy.designer.inscription.ui.model.AbstractUiModelSwtInscriptionTab;
import ch.veltavan.ivy.process.config.event.signal.SignalBoundaryEventConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

/**
 * The tab to configure the signal code of the signal boundary
 */
public class SignalBoundaryTab extends AbstractUiModelSwtInscriptionTab<SignalBoundaryTabUiModel> {

  public SignalBoundaryTab(SignalBoundaryEventConfigurator configurator) {
    super(new SignalBoundaryTabUiModel(configurator));
  }

  @Override
  public String getTabName() {
    return "Signal";
  }

  /**
   * Creates the SWT composite under the given parent and binds the UI model's signal code to the
   * composite's widget. The composite is returned as the tab content.
   */
  @Override
  protected Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder) {
    var ui = new SignalBoundaryTabComposite(parent);
    binder.bind(model.signalCode).to(ui.signalCode);
    return ui;
  }

  /**
   * Installs a synchronizer on the process element and the name tab's name model. It listens on
   * the signal code model and takes the name from the element's raw signal code text.
   */
  public void synchronizeNameTo(NameTab nameTab) {
    NameSynchronizer.create(model.configurator.processElement, nameTab.getTabContentModel().name)
        .listenOn(model.signalCode)
        .nameSupplier(element -> element.getSignalCode().getRawCode())
        .toNameSynchronizer()
        .install();
  }

}
