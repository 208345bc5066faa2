/*
 * Wraps a task switch gateway: update refreshes its connections, and the summary is built in a
 * fresh map by a static helper and then copied into the caller's map. The helper lists the case
 * data, the page template path, and a comma-separated list of all task identifiers. It also adds,
 * for each task, its name, description and responsible, keyed by the identifier without a trailing
 * .ivp.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.element.value.CaseConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.service.connect.ConnectionUpdateService;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DataWrapperTaskSwitchGateway extends DataWrapperNode<TaskSwitchGateway> {

  public DataWrapperTaskSwitchGateway(TaskSwitchGateway taskSwitchGateway, IIvyProject ivyProject) {
    super(taskSwitchGateway, ivyProject);
  }

  @Override
  public void updateElement(IProcessConfigurator procConfig) {
    ConnectionUpdateService.update(getElement());
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap) {
    // putAll overwrites any entries the caller already had under the same keys.
    infoMap.putAll(getElementSynopsis(getElement()));
  }

  private static Map<String, String> getElementSynopsis(TaskSwitchGateway taskSwitchGateway) {
    Map<String, String> infoMap = new HashMap<>();
    CaseConfig cas = taskSwitchGateway.getCaseConfig();
    infoMap.put("Case Name", cas.name().getRawMacro());
    infoMap.put("Case Description", cas.description().getRawMacro());
    infoMap.put("TemplateURL", taskSwitchGateway.getPageTemplatePath().getPath());

    StringBuilder builder = new StringBuilder();

    List<TaskConfig> tasks = taskSwitchGateway.getAllTaskConfigs();
    if (!tasks.isEmpty()) {
      for (TaskConfig task : tasks) {
        builder.append(task.identifier().getRawIdentifier());
        builder.append(", ");
      }
      // Each identifier is followed by a comma and a space, so the last two characters are cut
      // off; tasks a.ivp and b.ivp give a.ivp, b.ivp. The non-empty check keeps substring from
      // getting a negative end.
      infoMap.put("Tasks", builder.substring(0, builder.length() - 2));
      for (TaskConfig task : tasks) {
        // An identifier such as start.ivp yields keys like start Name. Two tasks with the same
        // identifier overwrite each other's entries in the map.
        String taskIdentifier = StringUtils.removeEnd(task.identifier().getRawIdentifier(), ".ivp");
        infoMap.put(taskIdentifier + " Name", task.name().getRawMacro());
        infoMap.put(taskIdentifier + " Description", task.description().getRawMacro());
        infoMap.put(taskIdentifier + " Responsible Role", DataWrapperUtils.responsibleName(task.responsible()));
      }

      return infoMap;
    }
    return infoMap;
  }

}
