/*
 * Fluent guards on the class given to the constructor, run before a new element of that type is
 * added: each check returns this so checks can be chained, and a failed check throws
 * IllegalArgumentException.
 */
package ch.veltavan.ivy.process.model.service;

import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;

public class AddCheck {

  private final Class<?> type;

  public AddCheck(Class<?> type) {
    this.type = type;
  }

  public AddCheck isInterface() {
    if (type != null && type.isInterface()) {
      return this;
    } else {
      throw new IllegalArgumentException("The child class must be a model interface");
    }
  }

  /**
   * Call isInterface first when the type may be null, since it turns null into an
   * IllegalArgumentException before isAssignableFrom is reached.
   */
  public AddCheck noBoundary() {
    if (BoundaryEvent.class.isAssignableFrom(type)) {
      throw new IllegalArgumentException("The type of the new element can not be a " + BoundaryEvent.class.getSimpleName() +
              ". Use the method 'boundaryEvent(Class, Activity) instead.");
    }
    return this;
  }

}
