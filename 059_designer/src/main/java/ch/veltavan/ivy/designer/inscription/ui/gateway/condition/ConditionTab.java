/*
 * Tab titled "Condition" for an alternative gateway, which wraps a ConditionUiModel built from the
 * given configurator. The tab's model is that UI model's tab node. Its UI is either a notice, when
 * the gateway has no outgoing flows, or a ConditionComposite whose table is bound to the model's
 * condition table.
 */
package ch.veltavan.ivy.designer.inscription.ui.gateway.condition;

import ch.veltavan.ivy.designer.inscription.ui.common.wf.widget.NoFollowUpComposite;
import ch.veltavan.ivy.designer.inscription.ui.model.AbstractTabUiModelSwtInscription;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.gateway.alternative.AlternativeConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

public class ConditionTab extends AbstractTabUiModelSwtInscription {

  private final ConditionUiModel model;

  public ConditionTab(AlternativeConfigurator configurator) {
    model = new ConditionUiModel(configurator);
  }

  @Override
  public UiTabModel getModel() {
    return model.getTab();
  }

  @Override
  public String getTabName() {
    return "Condition";
  }

  @Override
  protected Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder) {
    // With no outgoing flows there are no conditions to edit, so the notice is returned and no
    // table is created or bound.
    if (model.configurator.getElement().getOutgoing().isEmpty()) {
      return new NoFollowUpComposite(parent, "There are no follow-up elements connected.");
    }

    ConditionComposite ui = new ConditionComposite(parent);
    // Binding connects the table rows to the model's supplier and consumer, so edits flow back to
    // the configurator.
    ui.tableComposite.bindTo(model.conditionTable);
    return ui;
  }
}
