package ch.veltavan.ivy.process.model.element.event.intermediate;

import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.SingleTaskCreator;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.WebPaged;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;

import java.util.List;

/**
 * Defines a human task which should be created when this event is executed.
 */
public interface TaskSwitchEvent extends IntermediateEvent, ExceptionCaller, SingleTaskCreator, ScriptableOutput, WebPaged, Tagable {

  /**
   * Returns the expiry exception of the task config that can be caught by a BoundaryEvent on this task.
   * @return the expiry exception of the task config
   */
  @Override
  default List<ExceptionConfig> getExceptionConfigs() {
    // Always a single entry. List.of rejects null, so a task config without an expiry exception
    // throws a NullPointerException here. The list is immutable.
    return List.of(getTaskConfig().expiryException());
  }
}
