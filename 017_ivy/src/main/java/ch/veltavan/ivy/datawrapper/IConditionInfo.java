package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.ivy.scripting.validator.IvyScriptValidator;

/**
 * Common interface for elements like loop and script split which just evaluate
 * conditions.
 */
public interface IConditionInfo extends IActionBaseInfo
{
  /**
   * Retrieves the actual conditions the condition element contains.
   * 
   * @return String[]
   */
  String[] getConditions();

  /**
   * Sets the actual conditions the condition element should contain.
   * 
   * @param i_conditions
   */
  void setConditions(String[] i_conditions);

  /**
   * Retrieves the ivyVariables of the condition element.
   * 
   * @return Variable[]
   */
  @Override
  Variable[] getIvyVariable();

  /**
   * Validates the condition expressions of the split element
   * 
   * @param i_ivyEvent
   * @param ivyResult
   * @param conditions
   */
  void validateConditions(IvyValidationEvent i_ivyEvent,
          IvyValidationResult ivyResult, String[] conditions);

  /**
   * Returns the validator for the condition expressions of the split element.
   * Allows access to variables and typemap.
   * 
   * @return {@link IvyScriptValidator}
   */
  IvyScriptValidator getScriptValidator();

}
