/*
 * Builds the map of default inscription values for a process element. DefaultValues.INSTANCE.of
 * receives a callback that turns a default node into an ElementConfig, and the schema map of the
 * result is returned. For a task switch gateway, the default node first gets empty task configs
 * under the real gateway's task identifiers.
 */
package ch.veltavan.ivy.inscription.lsp.element;

import ch.veltavan.ivy.process.io.config.schema.DefaultValues;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.SingleTaskCreator;
import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfigs;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class DefaultInscriptions
{
  static Map<String, Object> of(BaseElement node)
  {
    var def = DefaultValues.INSTANCE.of(node, defaultNode ->
    {
      if (node instanceof TaskSwitchGateway gateway)
      {
        copyTasksEmpty((TaskSwitchGateway) defaultNode, gateway);
      }
      return SchemaElementConfig.elementConfig(defaultNode);
    });
    // Copied into a HashMap, which is mutable and accepts the null value put below.
    Map<String, Object> defaults = new HashMap<>(def.schema());
    // A single task creator without outgoing connectors gets a null "task" default instead of the
    // schema one.
    if (node instanceof SingleTaskCreator taskSwitch && taskSwitch.getOutgoing().isEmpty())
    {
      defaults.put("task", null);
    }
    return defaults;
  }

  private static void copyTasksEmpty(TaskSwitchGateway defaulted, TaskSwitchGateway gateway)
  {
    Map<TaskIdentifier, TaskConfig> tasks = new LinkedHashMap<>();
    for (TaskIdentifier id : gateway.getTaskConfigs().getTaskIdentifiers())
    {
      tasks.put(id, TaskConfig.empty(id));
    }
    defaulted.setTaskConfigs(new TaskConfigs(tasks));
  }
}
