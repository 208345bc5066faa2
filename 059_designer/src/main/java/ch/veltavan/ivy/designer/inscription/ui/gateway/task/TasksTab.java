/*
 * Shows the tasks of a task switch gateway, with one sub-tab per entry in the TasksUiModel's list
 * and each section bound to its matching UI model. If the gateway has no outgoing connections, a
 * NoFollowUpComposite is shown instead and no task tabs are built.
 */
package ch.veltavan.ivy.designer.inscription.ui.gateway.task;

import ch.veltavan.ivy.designer.inscription.ui.common.wf.widget.NoFollowUpComposite;
import ch.veltavan.ivy.designer.inscription.ui.event.task.TaskSwitchUiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.AbstractUiModelSwtInscriptionTab;
import ch.veltavan.ivy.process.config.gateway.TaskSwitchGatewayConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

public class TasksTab extends AbstractUiModelSwtInscriptionTab<TasksUiModel>
{
  public TasksTab(TaskSwitchGatewayConfigurator configurator)
  {
    super(new TasksUiModel(configurator));
  }

  @Override
  public String getTabName()
  {
    return "Tasks";
  }

  @Override
  protected Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
  {
    // With no outgoing connections there is nothing to configure, so no sub-tabs are created and
    // no bindings are made.
    if (model.configurator.processElement.getOutgoing().isEmpty())
    {
      return new NoFollowUpComposite(parent);
    }
    var ui = new TasksTabComposite(parent);

    for (TaskSwitchUiModel tab : model.tabs)
    {
      // The sub-tab's title is the raw identifier of that task.
      var swtTab = ui.createTabItem(tab.configurator.getTask().identifier().getRawIdentifier());
      tab.headerModel.bindTo(swtTab.taskHeaderComposite);
      tab.expiryModel.bindTo(swtTab.expiryComposite);
      tab.optionsModel.bindTo(swtTab.optionsComposite);
      tab.taskScriptModel.bindTo(swtTab.ivyInscriptionScriptComposite.taskScript);
      tab.customFields.bindTo(swtTab.customFields);
      
      // A section starts expanded only when its model holds a non-default value, so sections the
      // user never changed stay collapsed.
      swtTab.customFieldsExpander.setExpanded(!tab.customFields.isDefault());
      swtTab.expiryExpander.setExpanded(!tab.expiryModel.isDefault());
      swtTab.optionsExpander.setExpanded(!tab.optionsModel.isDefault());
      swtTab.taskScriptFieldExpander.setExpanded(!tab.taskScriptModel.isDefault());
    }

    return ui;
  }
}
