package ch.veltavan.ivy.process.element;

import ch.veltavan.ivy.process.model.ProcessKind;

/**
 * Keeps the older signatures that take separate arguments. Their defaults are empty, so calls
 * through them register nothing unless overridden. The ElementInfo methods inherited from
 * ThirdpartyElementFactory must still be implemented.
 */
public interface IExtensibleProcessElementFactory extends ThirdpartyElementFactory {

  /**
   * Adds a program interface process element
   * 
   * @param processElementIdentifier Must be a valid Java identifier.
   * @param programInterfaceBeanClass Class of the program interface which will be executed for this activity.
   */
  default void declareProgramInterfaceProcessElement(String processElementIdentifier,
          String programInterfaceBeanClass, String iconIdentifier, ProcessKind... processKinds)
  {
  }

  /**
   * Adds a start event process element
   *
   * @param processElementIdentifier Must be a valid Java identifier.
   * @param startEventBeanClass Class of the start event which will be executed for this event.
   */
  default void declareStartEventProcessElement(String processElementIdentifier, String startEventBeanClass,
          String iconIdentifier, ProcessKind... processKinds)
  {
  }

  /**
   * Adds an intermediate event process element
   *
   * @param processElementIdentifier Must be a valid Java identifier.
   * @param intermediateEventBeanClass Class of the intermediate event which will be executed for this event.
   */
  default void declareIntermediateEventProcessElement(String processElementIdentifier,
          String intermediateEventBeanClass, String iconIdentifier, ProcessKind... processKinds)
  {
  }

}
