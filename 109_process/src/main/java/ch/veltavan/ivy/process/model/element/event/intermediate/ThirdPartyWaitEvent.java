package ch.veltavan.ivy.process.model.element.event.intermediate;

import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.ThirdPartyElement;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;

import java.util.List;

/**
 * Defines an external call to a Java Bean, Web Service, or by an Adapter.
 */
public interface ThirdPartyWaitEvent extends IntermediateEvent, ThirdPartyElement, WaitCommon, ExceptionCaller, ScriptableOutput, Tagable {

  /**
   * Gets the java class of this wait event.
   * @return the java class of this wait event
   */
  @Override
  default JavaClass getJavaClass() {
    // Passes this interface type, not the implementing class, to the overload, so every
    // implementation resolves its class the same way.
    return getJavaClass(ThirdPartyWaitEvent.class);
  }

  /**
   * Gets the timeout exception that can be caught by a BoundaryEvent by the wait event.
   * @return the exception of the timeout configuration
   */
  @Override
  default List<ExceptionConfig> getExceptionConfigs() {
    // Exactly one entry, the timeout exception. List.of throws a NullPointerException if it is
    // null, and the returned list cannot be modified.
    return List.of(getTimeout().getException());
  }
}
