/*
 * Finds the process model interface class of an element: the element class from its registered
 * type info comes first, then a fixed instanceof chain for process and web page elements,
 * otherwise an exception.
 */
package ch.veltavan.ivy.process.model.type;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.WebserviceProcess;
import ch.veltavan.ivy.process.model.element.activity.WebPage;

public class InterfaceType {

  @SuppressWarnings("unchecked")
  public static <T extends BaseElement> Class<T> of(T element) {
    TypeInfo type = TypeInfo.ofElement(element);
    if (type != null) {
      return (Class<T>) type.elementClass();
    }

    // only direct sub-type of instances should be returned
    if (element instanceof WebserviceProcess) {
      return (Class<T>) WebserviceProcess.class;
    }
    else if (element instanceof ch.veltavan.ivy.process.model.Process) {
      return (Class<T>) ch.veltavan.ivy.process.model.Process.class;
    }

    if (element instanceof WebPage) {
      return (Class<T>) WebPage.class;
    }

    // Anything unregistered and outside those three interfaces fails here instead of returning
    // null.
    throw new IllegalArgumentException("Process model interface of " + element + " is unknown");
  }

}
