/*
 * Groups the UI models of the web service task tab around one task modifier configurator and a
 * shared UiTabModel. The header and script models receive the tab model in their constructors,
 * while the custom fields model is attached to it afterwards as a child.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.ws;

import ch.veltavan.ivy.designer.inscription.ui.common.wf.CustomFieldsModel;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.task.TaskHeaderModel;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.task.TaskScriptModel;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierConfigurator;

public class TaskWsUiModel
{
  public final TaskModifierConfigurator configurator;
  /**
   * Created with the object, so it already exists when the constructor passes it to the header and
   * script models.
   */
  public final UiTabModel tab = new UiTabModel();
  public final TaskHeaderModel headerModel;
  public final CustomFieldsModel customFields;
  public final TaskScriptModel taskScriptModel;
  
  TaskWsUiModel(TaskModifierConfigurator configurator)
  {
    this.configurator = configurator;
    headerModel = new TaskHeaderModel(configurator, tab);
    customFields = new CustomFieldsModel(configurator);
    taskScriptModel = new TaskScriptModel(configurator, tab);
    // The custom fields model gets no tab in its constructor, so it is registered on the tab here.
    tab.addChild(customFields);
  }

}
