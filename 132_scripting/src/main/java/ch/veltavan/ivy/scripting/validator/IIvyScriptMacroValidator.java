package ch.veltavan.ivy.scripting.validator;

import ch.veltavan.validation.IValidator;

/**
 * Validates the functionality of an IvyScript macro. The validator
 * checks the minimal needed data consistency of the macro created by the
 * calling client.
 */
public interface IIvyScriptMacroValidator extends IValidator
{

}
