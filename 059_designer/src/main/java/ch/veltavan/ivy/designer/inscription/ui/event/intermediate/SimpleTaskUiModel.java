/*
 * Groups the Task tab's models over one TaskModifierConfigurator. A header model and a script
 * model both report to the shared tab model, and a custom field model sits alongside them.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.intermediate;

import ch.veltavan.ivy.designer.inscription.ui.common.wf.CustomFieldsModel;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.task.TaskHeaderModel;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.task.TaskScriptModel;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierConfigurator;

public class SimpleTaskUiModel
{
  public final UiTabModel tab = new UiTabModel();
  public final TaskModifierConfigurator configurator;

  public final TaskHeaderModel headerModel;
  public final CustomFieldsModel customFields;
  public final TaskScriptModel taskScriptModel;

  public SimpleTaskUiModel(TaskModifierConfigurator configurator)
  {
    this.configurator = configurator;
    headerModel = new TaskHeaderModel(configurator, tab);
    customFields = new CustomFieldsModel(configurator);
    taskScriptModel = new TaskScriptModel(configurator, tab);
    // The custom field model does not take the tab in its constructor, so it is added as a child
    // here to tie it to the tab model too.
    tab.addChild(customFields);
  }
}
