/*
 * Checks an ivyScript expression for syntax, type and semantic errors by running the engine's
 * analysis in a context created from the current one, with a dependency analyzer and a deprecation
 * warner attached. Semantic errors and both analyzers' results are merged into one result that
 * carries dependencies, followed by an optional check that the code is a statement. Parser
 * failures are caught and mapped to positioned syntax errors. setContext swaps the context between
 * calls, and the configuration is kept and changed through its setters.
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

/**
 * A syntax, semantic and type-check validator for ivyScript.
 * Usually tied to a specific context instance that can be changed under certain circumstances.
 *
 */
public class IvyScriptValidator implements IIvyScriptValidator
{
  private final IIvyScriptEngine engine;
  /**
   * Not final, because setContext replaces it; each call reads whatever context is current at that
   * moment.
   */
  private IIvyScriptContext context;
  private final ValidatorConfiguration config;

  
  public IvyScriptValidator(IIvyScriptEngine engine, IIvyScriptContext context, ValidatorConfiguration config)
  {
    this.engine = engine;
    this.context = context;
    // A null configuration is replaced by a default one, so config is never null; all flags then
    // start false and there is no required type.
    if (config==null)
    {
      config = new ValidatorConfiguration(); 
    }
    this.config = config;
  }
  
  public IvyScriptValidator(IIvyScriptEngine engine, IIvyScriptContext context)
  {
    this(engine, context, null);
  }

  @Override
  public ValidatorConfiguration getConfig()
  {
    return config;
  }

  @Override
  public void setContext(IIvyScriptContext context)
  {
    this.context = context;
  }

  @Override
  public ValidationResult validateValue(String value)
  {
    // Plain validation returns the full result, including the dependencies.
    return validateValueAndAnalyseDependencies(value);
  }

  /**
   * Uses {@link IIvyScriptEngine#analyze(String, IIvyScriptContext, IIvyClass, TypeAnalyzer...)} for
   * performing syntax and type check on the specified expression.
   * The algorithm and the error messages are based on these results.
   * 
   * Also, a {@link DependenciesAnalyzer} and a {@link DeprecationWarner} are used, whose results
   * are added to the returned result.
   * 
   * @param expression
   * @return a packed analysis result.
   */
  @Override
  public IvyScriptValidationResult validateValueAndAnalyseDependencies(String expression)
  {
    try
    {
      // Runs before the engine is called, so "   " with the flag set returns the shared empty
      // success; with the flag off, blank text is analysed like any other input.
      if (config.ignoreEmptyExpressions && StringUtils.isBlank(expression))
      {
        return IvyScriptValidationResult.SUCCESS_NO_DEPENDENCIES;
      }
      // New analyzer instances on each call, since each gathers its findings during this analysis
      // and is then read back as a Provider.
      List<TypeAnalyzer> analyzers = List.of(new DependenciesAnalyzer(), new DeprecationWarner());
      IIvyScriptContext ctx = IvyScriptContextFactory.createIvyScriptContext(context);
      IIvyScriptEngine.AnalizationResult analyzeResult = engine.analyze(expression, ctx, config.requiredType, analyzers.toArray(TypeAnalyzer[]::new));

      IvyScriptValResultBuilder builder = toValidationResultBuilder(analyzeResult);
      // The cast requires every analyzer in the list to implement Provider; one that does not
      // would fail here with a ClassCastException.
      analyzers.stream()
          .map(IvyScriptValidationResult.Provider.class::cast)
          .map(IvyScriptValidationResult.Provider::toValidationResult)
          .forEach(builder::from);

      var result = builder.toResult();
      // Returning early on errors means the statement check only runs on code that is otherwise
      // valid.
      if (result.hasErrors())
      {
        return result;
      }
      if (config.expectingStatements && !analyzeResult.instruction.isStatement())
      {
        // The new error spans 0 to the expression length and is combined with the earlier analysis
        // messages through from(result).
        return IvyScriptValidationResult.build().error("A statement is expected, not an expression (maybe missing semicolon)", expression.length()).from(result).toResult();
      }
      else
      {
        return result;
      }
    }
    catch (IvyScriptParserException ex)
    {
      // If the parser failure has another cause, its whole text is reported over the full
      // expression; otherwise each syntax error keeps its own span.
      if (ex.hasOtherCause())
      {
        return IvyScriptValidationResult.error(ex.toString(), expression.length());
      }
      return toValidationResult(ex.getSyntaxErrors());
    }
  }

  @Override
  public IIvyClass<?> determineType(String expression)
  {
    // Unlike validation, this method swallows any exception from parsing or typing and returns
    // null.
    IIvyScriptContext ctx = IvyScriptContextFactory.createIvyScriptContext(context);
    IIvyScriptInstruction inst = null;
    try
    {
      inst = engine.parse(expression, ctx);
      return engine.determineType(inst, ctx);
    }
    catch(Exception ex)
    {
      return null;
    }
  }

  /**
   * Fields start as null and false until the setters are called.
   */
  public static class ValidatorConfiguration
  {
    /**
     * Passed to engine.analyze as the expected result type; null means no type is required.
     */
    private IIvyClass<?> requiredType;
    private boolean expectingStatements;
    private boolean ignoreEmptyExpressions;

    public IIvyClass<?> getRequiredType()
    {
      return requiredType;
    }
  
    /**
     * @param requiredType may be null for the "auto" mode (no required type)
     */
    public void setRequiredType(IIvyClass<?> requiredType)
    {
      this.requiredType=requiredType;
    }
  
    public boolean isExpectingStatements()
    {
      return expectingStatements;
    }
    
    public void setExpectingStatements(boolean expectingStatements)
    {
      this.expectingStatements = expectingStatements;
    }

    public boolean isIgnoreEmptyExpressions()
    {
      return ignoreEmptyExpressions;
    }
    
    /**
     * sets whether blank expressions are allowed (valid, to not specify the expression and replace it by a default value) or not.
     * @param ignoreEmptyExpressions
     */
    public void setIgnoreEmptyExpressions(boolean ignoreEmptyExpressions)
    {
      this.ignoreEmptyExpressions = ignoreEmptyExpressions;
    }
    
  }

  private IvyScriptValidationResult toValidationResult(SyntaxError[] syntaxErrors)
  {
    IvyScriptValResultBuilder builder = IvyScriptValidationResult.build();
    for (SyntaxError syntaxError : syntaxErrors)
    {
      // Each syntax error becomes one error message covering its own start and end positions.
      builder.error(syntaxError.getMessage(), syntaxError.getStartPosition(), syntaxError.getEndPosition());
    }
    return builder.toResult();
  }

  private IvyScriptValResultBuilder toValidationResultBuilder(IIvyScriptEngine.AnalizationResult result)
  {
    IvyScriptValResultBuilder builder = IvyScriptValidationResult.build();
    // Each semantic error is placed at the start and end positions of the instruction that raised
    // it.
    for (IvyScriptRuntimeException semanticError : result.errors)
    {
      builder.error(semanticError.getSemanticErrorMessage(),
              semanticError.getInstruction().getStartPosition(),
              semanticError.getInstruction().getEndPosition());
    }
    return builder;
  }

}
