/*
 * Groups the UI models of the task tab around one TaskModifierConfigurator and one shared
 * UiTabModel. Header, expiry, options and script models receive the tab when they are built. The
 * custom fields model does not, so it is added to the tab explicitly. TaskTab reads these public
 * fields to bind them to widgets.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.task;

import ch.veltavan.ivy.designer.inscription.ui.common.wf.CustomFieldsModel;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.task.TaskExpiryModel;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.task.TaskHeaderModel;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.task.TaskScriptModel;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.widget.TaskOptionsModel;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierConfigurator;

public class TaskSwitchUiModel
{
  /**
   * The tab model that every sub-model here reports to; TaskTab returns it from getModel.
   */
  public final UiTabModel tab = new UiTabModel();

  public final TaskModifierConfigurator configurator;
  
  public final TaskHeaderModel headerModel;
  public final TaskExpiryModel expiryModel;
  public final TaskOptionsModel optionsModel;
  public final CustomFieldsModel customFields;
  public final TaskScriptModel taskScriptModel;
  
  public TaskSwitchUiModel(TaskModifierConfigurator configurator)
  {
    this.configurator = configurator;
    this.headerModel = new TaskHeaderModel(configurator, tab);
    this.expiryModel = new TaskExpiryModel(configurator, tab);
    this.optionsModel = new TaskOptionsModel(configurator, tab);
    // CustomFieldsModel takes only the configurator, so it is registered as a child of the tab
    // below.
    this.customFields = new CustomFieldsModel(configurator);
    this.taskScriptModel = new TaskScriptModel(configurator, tab);
    tab
      .addChild(customFields)
      ;
  }
}
