/*
 * Serializes the task configuration of single-task and intermediate task creator nodes to and from
 * a JSON field named "task". read and write put one getter and one setter in front of the two node
 * types. fromJson gives the converter the node's current config as its base before parsing, and
 * stores the result only when parsing yields a value.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.impl.wf;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.ConfigAspectSerializer;
import ch.veltavan.ivy.process.io.acl.config.value.wf.JTaskConfig;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.SingleTaskCreator;
import ch.veltavan.ivy.process.model.element.event.intermediate.IntermediateTaskCreator;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.function.Consumer;

public class JTaskDataAspect implements ConfigAspectSerializer {

  @Override
  public boolean supports(ConfKey config) {
    // && binds tighter than ||, so this is false when the node is neither creator type, or when
    // the name is neither the task data aspect nor "task".
    if (!(config.node instanceof SingleTaskCreator) && !(config.node instanceof IntermediateTaskCreator)
        || (!config.name.equals(Aspects.TASK_DATA) && !config.name.equals(Key.TASK))) {
      return false;
    }
    return true;
  }

  @Override
  public void toJson(ConfKey config, String jConfig, NodeWriter parent) {
    final TaskConfig task = read(config.node);
    new JTaskConfig(config.node).toJson(task)
            .ifPresent(parent.field(Key.TASK)::write);
  }

  @Override
  public void fromJson(ConfKey config, JsonNode json) {
    final TaskConfig task = read(config.node);
    // The supplier returns the config that was read once before parsing, so the converter works
    // from the node's existing task settings.
    new JTaskConfig(config.node).config(() -> task).toValue(json)
            .ifPresent(write(config.node));
  }

  private static TaskConfig read(NodeElement node) {
    if (node instanceof SingleTaskCreator) {
      return ((SingleTaskCreator) node).getTaskConfig();
    } else if (node instanceof IntermediateTaskCreator) {
      return ((IntermediateTaskCreator) node).getTaskConfig();
    }
    // Reached only for node types that supports rejects.
    return null;
  }

  private static Consumer<TaskConfig> write(NodeElement node) {
    if (node instanceof SingleTaskCreator) {
      return task -> ((SingleTaskCreator) node).setTaskConfig(task);
    } else if (node instanceof IntermediateTaskCreator) {
      return task -> ((IntermediateTaskCreator) node).setTaskConfig(task);
    }
    // Reached only for node types that supports rejects.
    return null;
  }

  public interface Key {

    String TASK = "task";
  }
}
