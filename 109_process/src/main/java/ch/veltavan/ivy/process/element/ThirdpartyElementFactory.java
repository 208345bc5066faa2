package ch.veltavan.ivy.process.element;

/**
 * Each method receives a whole declaration as one ElementInfo, identified by its
 * processElementIdentifier.
 */
public interface ThirdpartyElementFactory {

  /**
   * Adds a start event process element
   */
  void declareStartEventProcessElement(ElementInfo info);

  /**
   * Adds a program interface process element
   */
  void declareProgramInterfaceProcessElement(ElementInfo info);

  /**
   * Adds an intermediate event process element
   */
  void declareIntermediateEventProcessElement(ElementInfo info);

}
