/*
 * Declares a gateway element that carries task configurations and the names of its start links.
 * The configurations are read as a TaskConfigs and replaced either with a new value or through a
 * transform function applied to the current one.
 */
package ch.veltavan.ivy.process.model.element.gateway;

import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.TaskAndCaseModifier;
import ch.veltavan.ivy.process.model.element.WebPaged;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfigs;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * A Task Switch Gateway splits the process flow into tasks.
 */
public interface TaskSwitchGateway extends Gateway, ExceptionCaller, ScriptableOutput, WebPaged, TaskAndCaseModifier, 
        Tagable
{
  TaskConfigs getTaskConfigs();
  
  void setTaskConfigs(Function<TaskConfigs, TaskConfigs> configTransform);
  void setTaskConfigs(TaskConfigs configs);
  
  void setStartLinkNames(List<String> linkNames);
  
  @Override
  default List<TaskConfig> getAllTaskConfigs()
  {
    // Collects every element yielded by iterating getTaskConfigs into a new list on each call;
    // false requests a sequential stream.
    return StreamSupport.stream(getTaskConfigs().spliterator(), false).collect(Collectors.toList());
  }
}
