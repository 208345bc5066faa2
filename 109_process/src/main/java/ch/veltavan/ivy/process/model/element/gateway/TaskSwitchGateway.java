package ch.veltavan.ivy.process.model.element.gateway;

import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.TaskAndCaseModifier;
import ch.veltavan.ivy.process.model.element.WebPaged;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfigs;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * A gateway that creates one task per outgoing flow. It holds one task config for each flow.
 */
public interface TaskSwitchGateway extends MultipleOutputsGateway,
        ExceptionCaller,
        ScriptableOutput,
        WebPaged,
        TaskAndCaseModifier,
        Tagable
{
  /**
   * @return the task configuration
   */
  TaskConfigs getTaskConfigs();

  /**
   * sets the task configuration
   */
  void setTaskConfigs(TaskConfigs configs);

  /**
   * sets the task configuration by a operator
   * <p>Usage: {@code taskSwitch.setTaskConfigs(configs -> configs.add(newTaskConfig))}
   */
  default void setTaskConfigs(Function<TaskConfigs, TaskConfigs> taskConfigs)
  {
    // The operator receives the current configs, and its result replaces them as a whole.
    var newConfig = taskConfigs.apply(getTaskConfigs());
    setTaskConfigs(newConfig);
  }

  /**
   * Sets the start link names.
   * Correctly ordered, to associate each task config with the corresponding start link name.
   * Task configs without a start link name are kept and marked as disconnected.
   */
  default void setStartLinkNames(List<String> taskStartLinkNames)
  {
    var configs = getTaskConfigs();
    // Matches configs to names by link name. Unmatched configs are moved to the end and marked
    // disconnected.
    var ordered = new TaskConfigUpdater(configs).update(taskStartLinkNames);
    setTaskConfigs(ordered);
  }

  /**
   * Returns the task configurations.
   */
  @Override
  default List<TaskConfig> getAllTaskConfigs()
  {
    // Keeps the iteration order of TaskConfigs. Each call builds a new list, so changing the list
    // does not change the gateway.
    return StreamSupport
            .stream(getTaskConfigs().spliterator(), false)
            .collect(Collectors.toCollection(LinkedList::new));
  }

  /**
   * A list of the expiry exceptions configured on all tasks.
   */
  @Override
  default List<ExceptionConfig> getExceptionConfigs()
  {
    // One entry per task, in task order, added exactly as expiryException returns it.
    List<ExceptionConfig> exceptions = new ArrayList<>();
    for (var task : getTaskConfigs())
    {
      exceptions.add(task.expiryException());
    }
    return exceptions;
  }

}
