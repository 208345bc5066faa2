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
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public interface TaskSwitchGateway
    extends MultipleOutputsGateway, ExceptionCaller, ScriptableOutput, WebPaged, TaskAndCaseModifier, Tagable {

  TaskConfigs getTaskConfigs();

  /**
   * sets the task configs
   */
  void setTaskConfigs(TaskConfigs taskConfigs);

  /**
   * update the tasks configs with changes done within the lambda call
   */
  default void setTaskConfigs(UnaryOperator<TaskConfigs> taskConfigs) {
    // Functional update: the operator receives the current configs, and its result replaces them
    // through the setter above.
    TaskConfigs newConfig = taskConfigs.apply(getTaskConfigs());
    setTaskConfigs(newConfig);
  }

  /**
   * Converts the passed list of linknames to a list of {@link TaskConfig}s
   * equals all existing elements which are also present in the new list
   * new entries will result in the default {@link TaskConfig}
   * elements missing in the new list are kept as disconnected.
   *
   * @param taskStartLinkNames the task start link names
   */
  default void setStartLinkNames(List<String> taskStartLinkNames) {
    TaskConfigs configs = getTaskConfigs();
    // Known names keep their config and new names get an empty one. Names that were dropped stay
    // as disconnected entries at the end.
    TaskConfigs ordered = new TaskConfigUpdater(configs).update(taskStartLinkNames);
    setTaskConfigs(ordered);
  }

  /**
   * @return the configs of all connected tasks
   */
  @Override
  default List<TaskConfig> getAllTaskConfigs() {
    // Iterating TaskConfigs skips disconnected entries, so only connected tasks appear here, in
    // map order, in a new list.
    return StreamSupport.stream(getTaskConfigs().spliterator(), false)
            .collect(Collectors.toCollection(LinkedList::new));
  }

  @Override
  default List<ExceptionConfig> getExceptionConfigs() {
    // One entry per connected task, in the same order as getAllTaskConfigs.
    var exceptions = new ArrayList<ExceptionConfig>();
    for (var task : getTaskConfigs()) {
      exceptions.add(task.expiryException());
    }
    return exceptions;
  }

}
