/*
 * Serializes every task configuration of a task switch gateway into a JSON object named "tasks",
 * keyed by each task's raw identifier, and reads such an object back. On read, each entry is
 * parsed against the gateway's existing config for that identifier and collected in field order.
 * The results are then applied one by one, and the gateway's task configs are replaced in a single
 * set call.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.impl.wf;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.ConfigAspectSerializer;
import ch.veltavan.ivy.process.io.acl.config.value.wf.JTaskConfig;
import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfigs;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JTaskDataAspects implements ConfigAspectSerializer {

  @Override
  public boolean supports(ConfKey config) {
    if (config.node instanceof TaskSwitchGateway
            && (config.name.equals(Aspects.TASK_DATA)
            || config.name.equals(Key.TASKS))) {
      return true;
    }
    return false;
  }

  @Override
  public void toJson(ConfKey config, String jConfig, NodeWriter parent) {
    final TaskSwitchGateway taskElement = modifier(config);

    NodeWriter tasks = new NodeWriter();
    // A task whose converter yields nothing gets no entry in the tasks object.
    for (TaskConfig taskConfig : taskElement.getAllTaskConfigs()) {
      final String taskId = taskConfig.identifier().getRawIdentifier();
      new JTaskConfig(taskElement).toJson(taskConfig)
              .ifPresent(tasks.field(taskId)::write);
    }
    // The "tasks" field is written only when the writer's getJson returns a value.
    tasks.getJson().ifPresent(parent.field(Key.TASKS)::write);
  }

  @Override
  public void fromJson(ConfKey config, JsonNode taskData) {
    final TaskSwitchGateway taskElement = modifier(config);
    // Taken once and used both as the per-identifier base for parsing and as the starting point
    // for the merged result.
    TaskConfigs emptyConfigs = taskElement.getTaskConfigs();

    // LinkedHashMap keeps the JSON field order, so configs are applied in document order.
    Map<TaskIdentifier, TaskConfig> tasks = new LinkedHashMap<>();

    Iterator<Map.Entry<String, JsonNode>> it = taskData.fields();
    while (it.hasNext()) {
      Map.Entry<String, JsonNode> taskEntry = it.next();

      var id = new TaskIdentifier(taskEntry.getKey());
      new JTaskConfig(taskElement)
              .config(() -> emptyConfigs.getTaskConfig(id))
              .toValue(taskEntry.getValue())
              .ifPresent(task -> tasks.put(id, task));
    }

    // With no parsed task the gateway is left untouched, so an empty object does not reset its
    // configs.
    if (!tasks.isEmpty()) {
      var configs = emptyConfigs;
      for (var entry : tasks.entrySet()) {
        // setTaskConfig returns a TaskConfigs, which is reassigned so each update builds on the
        // last. For example, with entries a and b the result is the original with a's parsed
        // config set, then b's.
        configs = configs.setTaskConfig(entry.getKey(), entry.getValue());
      }
      taskElement.setTaskConfigs(configs);
    }
  }

  private static TaskSwitchGateway modifier(ConfKey config) {
    return (TaskSwitchGateway) config.node;
  }

  public interface Key {

    String TASKS = "tasks";
  }
}
