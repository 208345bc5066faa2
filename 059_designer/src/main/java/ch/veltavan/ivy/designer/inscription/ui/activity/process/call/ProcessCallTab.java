/*
 * Builds the process call inscription tab. The constructor creates the UI model from the
 * configurator, and createUiAndBindToModel builds the widgets and binds the process field, start
 * combo and mapping table to that model. Two wiring methods link this tab to others: one keeps the
 * name tab in step with the chosen call target, the other makes an output tab's mapping code
 * follow the start method.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.process.call;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameSynchronizer;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTabUiModel;
import ch.veltavan.ivy.designer.inscription.ui.common.output.ScriptableOutputTab;
import ch.veltavan.ivy.designer.inscription.ui.common.start.StartMethodLabelProvider;
import ch.veltavan.ivy.designer.inscription.ui.model.AbstractTabUiModelSwtInscription;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.activity.call.ProcessCallConfigurator;
import ch.veltavan.ivy.process.model.element.activity.ProcessCaller;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

public class ProcessCallTab extends AbstractTabUiModelSwtInscription {

  public final ProcessCallTabUiModel model;

  public ProcessCallTab(ProcessCallConfigurator configurator) {
    model = new ProcessCallTabUiModel(configurator);
  }

  @Override
  public UiTabModel getModel() {
    return model.tab;
  }

  @Override
  public String getTabName() {
    return null;
  }

  @Override
  public Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder) {
    var ui = new ProcessCallTabComposite(parent);
    // The process field is bound through its own bindTo rather than the binder, because that call
    // also hands the selector model to the chooser buttons and sets their icon.
    ui.target.process.bindTo(model.processModel);

    var labelProvider = new StartMethodLabelProvider(
            model.configurator.project.name());
    binder.bind(model.startMethod).withLabelProvider(labelProvider).to(ui.target.method);
    binder.bind(model.mappingCode).to(ui.mappingTable);
    return ui;
  }

  /**
   * Each time the process model changes, the installed synchronizer derives a name from the
   * element's call target through AS_NAME and writes it into the name tab's name model.
   */
  public void synchronizeNameTo(NameTab nameTab) {
    NameSynchronizer.create(model.configurator.getElement(),
            nameTab.getTabContentModel().name)
            .listenOn(model.processModel)
            .nameSupplier(element -> ProcessCallConfigurator.AS_NAME.apply(element.getCallTarget()))
            .toNameSynchronizer().install();
  }

  public void synchronizeReturnTypeTo(ScriptableOutputTab outTab) {
    // The output tab's mapping code is refreshed whenever the selected start method changes.
    outTab.model.mappingCode.dependsOnValueOf(this.model.startMethod);
  }
}
