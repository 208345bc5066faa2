/*
 * Presents the Call tab, where the user picks a target dialog and its start method and maps
 * process data to the dialog parameters. A CallTabUiModel holds the widget models.
 * createUiAndBindToModel builds a CallTabComposite and binds the dialog-id text, the start-method
 * combo and the mapping table to that model. Two linking methods let other tabs follow this tab:
 * one derives the element name from the chosen dialog id, the other makes the output mapping
 * depend on the start method.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.dialog.call;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameSynchronizer;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTabUiModel;
import ch.veltavan.ivy.designer.inscription.ui.common.output.ScriptableOutputTab;
import ch.veltavan.ivy.designer.inscription.ui.common.start.StartMethodLabelProvider;
import ch.veltavan.ivy.designer.inscription.ui.model.AbstractTabUiModelSwtInscription;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModelInscriptionTab;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.activity.call.dialog.CallConfigurator;
import ch.veltavan.ivy.process.model.element.activity.DialogCaller;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

public class CallTab extends AbstractTabUiModelSwtInscription
        implements UiModelInscriptionTab
{
  /**
   * Public so that the linking methods and other tabs can reach the id, startMethod and
   * mappingCode models.
   */
  public final CallTabUiModel model;

  public CallTab(CallConfigurator configurator)
  {
    this.model = new CallTabUiModel(configurator);
  }

  @Override
  public UiTabModel getModel()
  {
    // The tab model groups the id, startMethod and mappingCode children that CallTabUiModel adds
    // to it.
    return model.tab;
  }

  @Override
  public String getTabName()
  {
    return "Call";
  }

  @Override
  public Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
  {
    var ui = new CallTabComposite(parent);
    // The dialog-id field is bound through TargetDialogComposite.bindTo rather than through the
    // binder, because that call also hands over the selection handler and the input variables that
    // the toolbar buttons use.
    ui.target.dialog.bindTo(model.id);
    // Start methods are labelled with the help of the project name taken from the configurator.
    var labelProvider = new StartMethodLabelProvider(model.configurator.project.name());
    binder.bind(model.startMethod).withLabelProvider(labelProvider).to(ui.target.method);
    binder.bind(model.mappingCode).to(ui.mappingTable);
    return ui;
  }

  public void synchronizeNameTo(NameTab nameTab)
  {
    // The element must be a DialogCaller and the Name tab model a NameTabUiModel, otherwise a
    // ClassCastException is thrown. Each change of the dialog id derives a new name from that id
    // through CallConfigurator.AS_NAME.
    NameSynchronizer
            .create(model.configurator.getElement(), nameTab.getTabContentModel().name)
            .listenOn(model.id)
            .nameSupplier(element -> CallConfigurator.AS_NAME
                    .apply(element.getTargetDialog().getId()))
            .toNameSynchronizer()
            .install();
  }

  public void synchronizeReturnTypeTo(ScriptableOutputTab outTab)
  {
    // After this call, the output tab's mapping-code model depends on the start-method combo of
    // this tab.
    outTab.model.mappingCode.dependsOnValueOf(model.startMethod);
  }
}
