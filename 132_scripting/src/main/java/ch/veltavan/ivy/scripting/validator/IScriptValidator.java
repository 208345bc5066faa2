package ch.veltavan.ivy.scripting.validator;

import ch.veltavan.validation.IValidator;

/**
 * A validator that also reports which classes an expression depends on.
 */
public interface IScriptValidator extends IValidator
{
    /**
     * Validates a value and collects the dependencies of this expression
     * @param value the expression
     * @return validation result
     */
    IvyScriptValidationResult validateValueAndAnalyseDependencies(String value);
}
