package ch.veltavan.ivy.process.model.element.event.intermediate;

import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.JavaBeanBased;
import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;

import java.util.List;

/**
 * A Wait is an activity which is not a task. It is defined in a process,
 * and can be signaled or notified to proceed in that process after some
 * special/desired event.
 */
public interface WaitEvent extends IntermediateEvent, JavaBeanBased, WaitCommon, ExceptionCaller, ScriptableOutput, Tagable {

  /**
   * Gets the timeout exception that can be caught by a BoundaryEvent by the wait event.
   * @return the exception of the timeout configuration
   */
  @Override
  default List<ExceptionConfig> getExceptionConfigs() {
    // The only catchable exception is the timeout's. A null timeout or a null exception throws a
    // NullPointerException, and callers get an immutable list.
    return List.of(getTimeout().getException());
  }

}
