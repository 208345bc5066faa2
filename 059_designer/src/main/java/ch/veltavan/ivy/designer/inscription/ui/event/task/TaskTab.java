/*
 * Shows the task properties of a task-modifying element as a tab, backed by a TaskSwitchUiModel
 * built from the configurator. When the UI is created, either a placeholder appears or a
 * TaskTabComposite is built and each sub-model is bound to its matching widget. Each section is
 * then expanded only if its model holds a non-default value, so sections left at their defaults
 * start collapsed.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.task;

import ch.veltavan.ivy.designer.inscription.ui.common.wf.widget.NoFollowUpComposite;
import ch.veltavan.ivy.designer.inscription.ui.model.AbstractTabUiModelSwtInscription;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModelInscriptionTab;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierConfigurator;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

/**
 * Tab displaying the task properties.
 */
public class TaskTab extends AbstractTabUiModelSwtInscription implements UiModelInscriptionTab
{
  private final TaskSwitchUiModel model;

  public TaskTab(TaskModifierConfigurator configurator)
  {
    model = new TaskSwitchUiModel(configurator);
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
    // Without an outgoing connection, only a placeholder is shown and none of the models are
    // bound. The element must be a NodeElement.
    if (model.configurator.getElement().getOutgoing().isEmpty())
    {
      return new NoFollowUpComposite(parent);
    }
    var ui = new TaskTabComposite(parent);
    
    model.headerModel.bindTo(ui.taskHeaderComposite);
    model.expiryModel.bindTo(ui.expiryComposite);
    model.optionsModel.bindTo(ui.optionsComposite);
    model.taskScriptModel.bindTo(ui.ivyInscriptionScriptComposite.taskScript);
    model.customFields.bindTo(ui.customFields);
    
    // Sections are expanded after binding, so isDefault reflects the loaded values. For example,
    // an element with one custom field opens Custom Fields, while untouched expiry settings leave
    // Expiry collapsed.
    ui.customFieldsExpander.setExpanded(!model.customFields.isDefault());

    ui.expiryExpander.setExpanded(!model.expiryModel.isDefault());
    ui.optionsExpander.setExpanded(!model.optionsModel.isDefault());
    ui.taskScriptFieldExpander.setExpanded(!model.taskScriptModel.isDefault());
    return ui;
  }
}
