package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.datawrapper.validation.BeanConfigurationValidator;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.Variable;

/**
 * This interface is implemented by elements
 * that can use the outer programmable element configuration functionality
 * 
 */
public interface IProgrammableElementInfo extends IElementInfo 
{
  /**
   * Fully qualified names of the extension and bean interfaces an external program class may
   * implement, held as plain strings rather than class references.
   */
  String USER_PROCESS_EXTENSION = "ch.veltavan.ivy.process.extension.IUserProcessExtension";
  String USER_ASYNCHRONOUS_PROCESS_EXTENSION = "ch.veltavan.ivy.process.extension.IUserAsynchronousProcessExtension";
  String PROCESS_START_EVENT_BEAN = "ch.veltavan.ivy.process.eventstart.IProcessStartEventBean";
  String PROCESS_INTERMEDIATE_EVENT_BEAN = "ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBean";
  
  /**Defines the class name used for this programmable element.*/
  void setExternalProgramClassName(String className);
  
  /**@return the name of the set program class name*/
  String getExternalProgramClassName();

  /**@return the programmatical user configuration used in the scripts*/
  String getConfiguration();

  /**Sets the programmatical configuration of this provider wrapper.
   * This will be used by implementing classes in their scripts.*/
  void setConfiguration(String str);

  /**Defines all the input variable that can be used.
   * Returns all the variable mapped from parent process to child process.
   * @return the variable accessible in the process.*/
  Variable[] getDataInputVariables();

  /**@return the ivy variables of this element */
  Variable[] getIvyVariable();

  /**@return the IIvyClass based on the given class name*/
  IIvyClass<?> getType();

  /**
   * @return class validator for this external program call
   */
  public BeanConfigurationValidator getClassValidator();
  
  /**
   * Adds this element's validation messages to result. It has the same signature as
   * IValidatableInfo.validate, but this interface does not extend IValidatableInfo.
   */
  void validate(IvyValidationEvent event, IvyValidationResult result);
}
