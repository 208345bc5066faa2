package ch.veltavan.ivy.scripting.language;

import ch.veltavan.ivy.scripting.ScriptEngineConfiguration;
import ch.veltavan.ivy.scripting.breakpoint.IIvyScriptBreakpointManager;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.function.IIvyScriptFunctionRepository;
import ch.veltavan.ivy.scripting.imprt.ImportManager;
import ch.veltavan.ivy.scripting.imprt.ScriptImportManager;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.Collection;

/**
 * Engine to parse, analyze and execute ivy scripts.
 */
public interface IIvyScriptEngine
{
  /**
   * Execute an ivy script
   * @param ivyScript the ivyScript to execute
   * @return the script result
   * @throws IvyScriptRuntimeException
   */
  Object execute(IIvyScriptInstruction ivyScript) throws IvyScriptRuntimeException;

  /**
   * Execute an ivy script with a specific execution context
   * 
   * @param ivyScript the ivyScript to execute
   * @param executionContext the execution context
   * @return the script result
   * @throws IvyScriptRuntimeException
   */
  Object execute(IIvyScriptInstruction ivyScript,
          IIvyScriptContext executionContext) throws IvyScriptRuntimeException;

  /**
   * Execute an ivy script with a specific execution context and aborter This method is used to
   * execute an already parsed script.
   * 
   * @param ivyScript the ivyScript to execute
   * @param executionContext the execution context
   * @param aborter the aborter
   * @return the script result
   * @throws IvyScriptRuntimeException
   */
  Object execute(IIvyScriptInstruction ivyScript,
          IIvyScriptContext executionContext, IIvyScriptAborter aborter)
          throws IvyScriptRuntimeException;

  /**
   * Execute the script for the execution context
   * This method calls the parser and the executer always.
   * 
   * @param script the script to execute
   * @param executionContext the execution context
   * @return the script result
   * @throws IvyScriptParserException
   * @throws IvyScriptRuntimeException
   */
  Object execute(String script, IIvyScriptContext executionContext)
          throws IvyScriptParserException, IvyScriptRuntimeException;

  /**
   * Execute the script for the execution context with an aborter
   * This method calls the parser and the executer always.
   * 
   * @param script the script to execute
   * @param executionContext the execution context
   * @param aborter the aborter
   * @return the script result
   * @throws IvyScriptParserException
   * @throws IvyScriptRuntimeException
   */
  Object execute(String script, IIvyScriptContext executionContext,
          IIvyScriptAborter aborter) throws IvyScriptParserException,
          IvyScriptRuntimeException;

  /**
   * Parse the script and return a new instruction
   * 
   * @param script the script to parse
   * @return the new instruction
   * @throws IvyScriptParserException
   */
  IIvyScriptInstruction parse(String script) throws IvyScriptParserException;

    /**
   * Parse the script and return a new instruction
   *
   * @param script the script to parse
   * @param ctx the context for the parser
   * @return the new instruction
   * @throws IvyScriptParserException
   */
  IIvyScriptInstruction parse(String script, IIvyScriptContext ctx) throws IvyScriptParserException;

  /**
   * Parse the script and return a new instruction
   * 
   * @param script the script to parse
   * @param context the context for the parser
   * @param expectedType expected return type
   * @return the new instruction
   * @throws IvyScriptParserException
   */
  IIvyScriptInstruction parse(String script, IIvyScriptContext context, IIvyClass<?> expectedType)
          throws IvyScriptParserException;

  /**
   * Parse the script and return a new instruction
   * 
   * @param script the script to parse
   * @param context the context for the parser
   * @param expectedType expected return type
   * @return the new instruction
   * @throws IvyScriptParserException
   */
  IIvyScriptInstruction check(String script, IIvyScriptContext context, IIvyClass<?> expectedType)
          throws IvyScriptParserException;

  /**
   * Parse the script and return a new instruction
   * 
   * @param script the script to parse
   * @param context the context for the parser
   * @param expectedType expected return type
   * @param importManager the import manager to resolve imports
   * @return the new instruction
   * @throws IvyScriptParserException
   */
  IIvyScriptInstruction parse(String script, IIvyScriptContext context, IIvyClass<?> expectedType, ScriptImportManager importManager)
          throws IvyScriptParserException;

  /**
   * Determines the resulting type of th given expression
   * 
   * @param instruction the instruction to analyze
   * @param context the context for the parser
   * @return the type the expression resolves in, or void if the return type can not be determined
   */
  IIvyClass<?> determineType(IIvyScriptInstruction instruction, IIvyScriptContext context);

  /**
   * @return the class repository which contains ivy classes for this engine
   */
  IIvyScriptClassRepository getClassRepository();

  /**
   * Accessor for the function repository of this engine. It has no documentation, unlike the other
   * getters.
   */
  IIvyScriptFunctionRepository getFunctionRepository();

  /**
   * Gets the import manager of this engine.
   * @return the current import manager
   */
  ImportManager getImportManager();

  /**
   * @return the configuration of this engine
   */
  ScriptEngineConfiguration getConfiguration();
  
  /**
   * @return the breakpoint manager responsible for this engine
   */
  IIvyScriptBreakpointManager getBreakpointManager();


  /**
   * result of an analysis
   */
  class AnalizationResult
  {
    /**
     * Set once in the constructor. The field is public, so it is read directly.
     */
    public final IIvyScriptInstruction instruction;
    /**
     * The collection is stored as passed, so later changes made through the caller's reference
     * show here.
     */
    public final Collection<IvyScriptRuntimeException> errors;
    
    /**
     * Neither argument is checked for null.
     */
    public AnalizationResult(IIvyScriptInstruction instruction, Collection<IvyScriptRuntimeException> errors)
    {
      this.instruction = instruction;
      this.errors = errors;
    }
  }
  
  /**
   * Analyze the script and returns the result instruction
   * 
   * @param script the script to parse
   * @param context the context for the parser
   * @param expectedType expected return type
   * @return the analization result
   * @throws IvyScriptParserException
   */
  AnalizationResult analyze(String script, IIvyScriptContext context, IIvyClass<?> expectedType, TypeAnalyzer... analyzer)
          throws IvyScriptParserException;
}
