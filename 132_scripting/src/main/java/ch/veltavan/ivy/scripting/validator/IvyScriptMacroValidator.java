/*
 * Validates macro and embedded-script text by handing each value, together with the stored context
 * and engine, to an expander created once in the constructor by EmbeddedScriptExpanderFactory.
 * Both validation methods catch any Throwable and turn its message into a single error result, so
 * callers get a result back instead of an exception.
 */
package ch.veltavan.ivy.scripting.validator;

import ch.veltavan.ivy.scripting.expander.EmbeddedScriptExpanderFactory;
import ch.veltavan.ivy.scripting.expander.IEmbeddedScriptExpander;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.validation.ValidationResult;

 /**
 * This validator handles macros and embedded scripts.
 *  
 * It uses an <code>IEmbeddedScriptExpander</code> to validate the given value
 * against the context and engine.
 */
public class IvyScriptMacroValidator implements IScriptValidator
{
	private final IIvyScriptEngine engine;
	private final IIvyScriptContext context;
	private final IEmbeddedScriptExpander macroExpander;

	public IvyScriptMacroValidator(IIvyScriptEngine engine, IIvyScriptContext context) {
		this.engine = engine;
		this.context = context;
		this.macroExpander = EmbeddedScriptExpanderFactory.createExpander();
	}

	public ValidationResult validateValue(String value)
	{
		try {
			return macroExpander.validateMacro(value, this.context, this.engine);
		}
		catch (Throwable ex) {
			return ValidationResult.error(ex.getMessage());
		}
	}

	@Override
	public IvyScriptValidationResult validateValueAndAnalyseDependencies(String value)
	{
		try {
			return macroExpander.validateMacroAndAnalyseDependencies(value, context, engine);
		}
		catch (Throwable ex) {
			// Through error(msg), then error(msg, 0), then error(msg, 0, 0), the failure is
			// reported at start 0 with length 0, and the result carries no dependencies.
			return IvyScriptValidationResult.error(ex.getMessage());
		}
	}

}
