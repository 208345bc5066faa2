/*
 * Validates IvyScript expressions and statements and reports their dependencies. Each validation
 * derives a context from the stored one, lets the engine analyze the text with a new dependency
 * analyzer and deprecation warner, then folds the engine's semantic errors and the analyzers' own
 * results into one builder. A ValidatorConfiguration decides whether blank text passes at once,
 * which type the result must have and whether a statement is required rather than an expression.
 * setContext replaces the context for later validations and for determineType.
 */
package ch.veltavan.ivy.scripting.validator;

import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.exceptions.compiler.SyntaxError;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.language.TypeAnalyzer;
import ch.veltavan.ivy.scripting.language.check.impl.DependenciesAnalyzer;
import ch.veltavan.ivy.scripting.language.check.impl.DeprecationWarner;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.validation.ValidationResult;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class IvyScriptValidator implements IIvyScriptValidator
{
	private final IIvyScriptEngine engine;
	private IIvyScriptContext context;
	private final ValidatorConfiguration config;

	public IvyScriptValidator(IIvyScriptEngine engine, IIvyScriptContext context, ValidatorConfiguration config) {
		this.engine = engine;
		this.context = context;
		// A null configuration is replaced by a default one whose flags are false and whose
		// required type is null, so later code never has to null-check config.
		if (config == null) {
			config = new ValidatorConfiguration();
		}
		this.config = config;
	}

	public IvyScriptValidator(IIvyScriptEngine engine, IIvyScriptContext context) {
		this(engine, context, null);
	}

	/**
	 * @return true if the expression uses the '#' operator, i.e. holds a '#' outside of string literals
	 */
	public static boolean containsHash(String expression) {
		boolean inString = false;
		for (int pos = 0; pos < expression.length(); pos++) {
			char c = expression.charAt(pos);
			// A quote toggles string mode unless the character before it is a backslash; for
			// in.name + "#" the '#' lies inside a literal and the result is false, while a#b
			// returns true.
			if (c == '"' && (pos == 0 || expression.charAt(pos - 1) != '\\')) {
				inString = !inString;
			}
			else if (c == '#' && !inString) {
				return true;
			}
		}
		return false;
	}

	@Override
	public ValidatorConfiguration getConfig() {
		return this.config;
	}

	@Override
	public void setContext(IIvyScriptContext newContext)
	{
		this.context = newContext;
	}

	public IIvyScriptContext getContext()
	{
		return this.context;
	}

	public ValidationResult validateValue(String expression) {
		// Both methods share one path, so a plain validation also runs the dependency and
		// deprecation analyzers.
		return validateValueAndAnalyseDependencies(expression);
	}

	@Override
	public IvyScriptValidationResult validateValueAndAnalyseDependencies(String expression)
	{
		try {
			if (config.ignoreEmptyExpressions) {
				// StringUtils.isBlank treats null as blank too, so a null expression returns
				// success here without reaching the engine.
				if (StringUtils.isBlank(expression)) {
					return IvyScriptValidationResult.SUCCESS_NO_DEPENDENCIES;
				}
			}
      // New analyzer instances are made per call because they collect findings while the engine
      // runs; each must implement IvyScriptValidationResult.Provider, or the cast below throws
      // ClassCastException.
      List<TypeAnalyzer> analyzers = List.of(new DependenciesAnalyzer(), new DeprecationWarner());
			IIvyScriptContext ctx = IvyScriptContextFactory.createIvyScriptContext(context);
			IIvyScriptEngine.AnalizationResult result = engine.analyze(expression, ctx, config.requiredType, analyzers.toArray(TypeAnalyzer[]::new));
			IvyScriptValResultBuilder builder = toValidationResultBuilder(result);
			analyzers.stream()
        .map(IvyScriptValidationResult.Provider.class::cast)
        .map(IvyScriptValidationResult.Provider::toValidationResult)
        .forEach(builder::from);
			var analyzedResult = builder.toResult();
			
			// When errors exist, the statement check is skipped and only the analysis findings are
			// reported.
			if (analyzedResult.hasErrors()) {
				return analyzedResult;  
			}
			
			if (config.expectingStatements && !result.instruction.isStatement()) {
				// The added error starts at 0 and spans expression.length(); from() then appends
				// the analysis messages and dependencies after it.
				return IvyScriptValidationResult.build()
				     .error("A statement is expected, not an expression (maybe missing semicolon)", expression.length())
				     .from(analyzedResult)
				     .toResult();
			}  
			return analyzedResult;
		}
		catch (IvyScriptParserException ex) {
			// A parser exception with a cause other than syntax becomes one error over the whole
			// text; otherwise each syntax error is reported at its own position.
			if (ex.hasOtherCause()) {
				return IvyScriptValidationResult.error(ex.toString(), expression.length());
			}
			return toValidationResult(ex.getSyntaxErrors());
		}
	}

	@Override
	public IIvyClass<?> determineType(String expression)
	{
		IIvyScriptContext ctx = IvyScriptContextFactory.createIvyScriptContext(context);
		IIvyScriptInstruction instruction = null;
		try {
			instruction = engine.parse(expression, ctx);
			return engine.determineType(instruction, ctx);
		}
		catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Plain mutable settings read directly by the enclosing validator; changing them on the object
	 * returned by getConfig affects later validations.
	 */
	public static class ValidatorConfiguration 
	{
		private IIvyClass<?> requiredType;
		private boolean expectingStatements;
		private boolean ignoreEmptyExpressions;

		public IIvyClass<?> getRequiredType()
		{
			return this.requiredType;
		}

		public void setRequiredType(IIvyClass<?> requiredType)
		{
			this.requiredType = requiredType;
		}

		public boolean isExpectingStatements()
		{
			return this.expectingStatements;
		}

		public void setExpectingStatements(boolean expectingStatements)
		{
			this.expectingStatements = expectingStatements;
		}

		public boolean isIgnoreEmptyExpressions()
		{
			return this.ignoreEmptyExpressions;
		}

		public void setIgnoreEmptyExpressions(boolean ignoreEmptyExpressions)
		{
			this.ignoreEmptyExpressions = ignoreEmptyExpressions;
		}
	}

	/**
	 * Creates Result with error messages out of an array of {@link SyntaxError}.
	 * 
	 * @param syntaxErrors the syntax errors to report
	 * 
	 * @return result holding an error message for each syntax error
	 */
	private IvyScriptValidationResult toValidationResult(SyntaxError[] syntaxErrors)
	{
	  IvyScriptValResultBuilder builder = IvyScriptValidationResult.build();
		for (SyntaxError error : syntaxErrors) {
			builder.error(error.getMessage(), error.getStartPosition(), error.getEndPosition());
		}
		return builder.toResult();
	}

	/**
	 * Creates a result builder with error messages out of the IvyScriptRuntimeExceptions of the analysis.
	 * 
	 * @param result the analysis result
	 * 
	 * @return builder holding an error message for each semantic error
	 */
	private IvyScriptValResultBuilder toValidationResultBuilder(IIvyScriptEngine.AnalizationResult result)
	{
	  var builder = IvyScriptValidationResult.build();
		for (IvyScriptRuntimeException e : result.errors) {
			builder.error(e.getSemanticErrorMessage(),
					e.getInstruction().getStartPosition(), e.getInstruction().getEndPosition());
		}
    return builder;
	}

}
