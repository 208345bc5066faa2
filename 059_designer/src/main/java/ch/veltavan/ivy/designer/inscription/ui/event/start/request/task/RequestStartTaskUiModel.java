/*
 * Assembles the Task tab models of a request start from one RequestStartConfigurator. Header,
 * expiry, custom field and script models work on its task modifier view, and the persist option
 * works on its request modifier view. Header, expiry, script and options models attach themselves
 * to the shared tab when they are built. The custom fields model is added to the tab explicitly at
 * the end.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.request.task;

import ch.veltavan.ivy.designer.inscription.ui.common.wf.CustomFieldsModel;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.task.TaskExpiryModel;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.task.TaskHeaderModel;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.task.TaskScriptModel;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.event.start.request.RequestModifierConfigurator;
import ch.veltavan.ivy.process.config.event.start.request.RequestStartConfigurator;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierConfigurator;

public class RequestStartTaskUiModel
{
  public final TaskModifierConfigurator taskConfig;
  public final RequestModifierConfigurator requestConfig;

  public final UiTabModel tab = new UiTabModel();
  public final TaskHeaderModel headerModel;
  public final TaskExpiryModel expiryModel;
  public final CustomFieldsModel customFields;
  public final TaskScriptModel taskScriptModel;
  public final OptionsModel persistModel;

  RequestStartTaskUiModel(RequestStartConfigurator startConfig)
  {
    // Both views come from the same start configurator, so task and request settings edit one
    // element.
    taskConfig = startConfig.toTaskModifierConfigurator();
    requestConfig = startConfig.toRequestModifierConfigurator();
    headerModel = new TaskHeaderModel(taskConfig, tab);
    expiryModel = new TaskExpiryModel(taskConfig, tab);
    // Unlike the other sub-models, this one receives no tab, so it is attached to the tab at the
    // end of the constructor.
    customFields = new CustomFieldsModel(taskConfig);
    taskScriptModel = new TaskScriptModel(taskConfig, tab);

    persistModel = new OptionsModel(requestConfig, tab);
    tab.addChild(customFields);
  }
}
