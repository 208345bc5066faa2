package ch.veltavan.ivy.process.model.element.event.end;

import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.event.end.value.ErrorDefinition;

/**
 * An Error End Event throws an error which can be caught with an Error Boundary Event or an error
 * catching CallSub Event.
 */
public interface ErrorEnd extends EndEvent, Tagable {

  /**
   * Gets the definition or error which will be thrown.
   * @return the definition or error which will be thrown.
   */
  ErrorDefinition getErrorDefinition();

  /**
   * Sets the definition or error which will be thrown.
   * @param errorDef the definition or error which will be thrown.
   */
  void setErrorDefinition(ErrorDefinition errorDef);

  /**
   * Gets the code of the java script expression that computes the error code to be thrown.
   * @return the code of the java script expression that computes the error code to be thrown.
   */
  String getScriptCode();

  /**
   * Sets the code of the java script expression that computes the error code to be thrown.
   * @param code the code of the java script expression that computes the error code to be thrown.
   */
  void setScriptCode(String code);
}
