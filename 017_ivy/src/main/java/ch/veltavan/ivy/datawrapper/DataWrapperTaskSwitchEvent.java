/*
 * Wraps a task switch intermediate event; its summary always has the page template path and adds
 * the task name, description and responsible only when a task is configured.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.element.event.intermediate.TaskSwitchEvent;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

public class DataWrapperTaskSwitchEvent extends DataWrapperNode<TaskSwitchEvent> {

  public DataWrapperTaskSwitchEvent(TaskSwitchEvent taskSwitch, IIvyProject ivyProject) {
    super(taskSwitch, ivyProject);
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap) {
    infoMap.put("TemplateURL", getElement().getPageTemplatePath().getPath());
    var taskSwitchEvent = getElement();
    TaskConfig task = taskSwitchEvent.getTaskConfig();

    // An empty task config adds no task keys at all, so readers of the map must not expect them to
    // be present.
    if (!task.isEmpty()) {
      infoMap.put("Task Name", task.name().getRawMacro());
      infoMap.put("Task Description", task.description().getRawMacro());
      infoMap.put("Task Role", DataWrapperUtils.responsibleName(task.responsible()));
    }
  }
}
