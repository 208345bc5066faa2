package ch.veltavan.ivy.scripting.validator;

import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.types.IIvyClass;

/**
 * Interface of the Ivy Script Expression validator.
 */
public interface IIvyScriptValidator extends IScriptValidator
{
    /**
     * Return the configuration
     * @return the configuration of this validator
     */
    IvyScriptValidator.ValidatorConfiguration getConfig();

    /**
     * determines the IIvyClass of the expression given.
     *
     * @param expression
     * @return the IIvyClass or <code>null</code>
     */
    IIvyClass<?> determineType(String expression);

    /**
     * Replaces the context that later validations and type lookups work on.
     */
    void setContext(IIvyScriptContext context);

}
