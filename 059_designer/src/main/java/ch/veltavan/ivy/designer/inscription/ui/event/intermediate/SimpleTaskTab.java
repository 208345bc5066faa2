/*
 * Provides the Task tab used by both wait event editors. It wraps a TaskModifierConfigurator in a
 * SimpleTaskUiModel. When the UI is created, it binds the model's header, script and custom field
 * parts to a SimpleTaskTabComposite.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.intermediate;

import ch.veltavan.ivy.designer.inscription.ui.common.wf.widget.NoFollowUpComposite;
import ch.veltavan.ivy.designer.inscription.ui.model.AbstractTabUiModelSwtInscription;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierConfigurator;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

public class SimpleTaskTab extends AbstractTabUiModelSwtInscription
{
  private final SimpleTaskUiModel model;

  public SimpleTaskTab(TaskModifierConfigurator configurator)
  {
    this.model = new SimpleTaskUiModel(configurator);
  }

  @Override
  public UiTabModel getModel()
  {
    return model.tab;
  }

  @Override
  public String getTabName()
  {
    return "Task";
  }

  @Override
  protected Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
  {
    // With no outgoing connection, a NoFollowUpComposite is shown instead and no model part is
    // bound.
    if (model.configurator.getElement().getOutgoing().isEmpty())
    {
      return new NoFollowUpComposite(parent);
    }

    SimpleTaskTabComposite ui = new SimpleTaskTabComposite(parent);
    model.headerModel.bindTo(ui.taskHeaderComposite);
    model.taskScriptModel.bindTo(ui.ivyInscriptionScriptComposite.taskScript);
    model.customFields.bindTo(ui.customFields);
    // A section starts expanded only when its model is not in the default state, so an untouched
    // section stays collapsed.
    ui.customFieldsExpander.setExpanded(!model.customFields.isDefault());
    ui.taskScriptFieldExpander.setExpanded(!model.taskScriptModel.isDefault());
    return ui;
  }
}
