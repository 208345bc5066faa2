/*
 * Declares the scripting engine. It parses expression text into instructions, checks them against
 * an expected return type, and executes either instructions or raw text. Execution runs in a
 * variable context, optionally with an aborter that can stop it. The engine also exposes the class
 * and function repositories, import manager, configuration, breakpoint manager and search service
 * it works with. Its analysis entry point returns the instruction together with the collected
 * errors and passes what it touches to type analyzer callbacks.
 */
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

public interface IIvyScriptEngine
{
  Object execute(IIvyScriptInstruction instruction) throws IvyScriptRuntimeException;
  Object execute(IIvyScriptInstruction lastInstruction, IIvyScriptContext context) throws IvyScriptRuntimeException;
  /**
   * The aborter lets a caller stop an execution in progress, as opposed to the overloads that run
   * without one.
   */
  Object execute(IIvyScriptInstruction lastInstruction, IIvyScriptContext context, IIvyScriptAborter aborter) throws IvyScriptRuntimeException;
  Object execute(String expression, IIvyScriptContext context) throws IvyScriptParserException, IvyScriptRuntimeException;
  Object execute(String expression, IIvyScriptContext context, IIvyScriptAborter aborter) throws IvyScriptParserException, IvyScriptRuntimeException;

  IIvyScriptInstruction parse(String expression) throws IvyScriptParserException;
  IIvyScriptInstruction parse(String expression, IIvyScriptContext context) throws IvyScriptParserException;
  /**
   * The extra class states the type the expression is expected to have, which the plain parse
   * overloads leave open.
   */
  IIvyScriptInstruction parse(String expression, IIvyScriptContext context, IIvyClass<?> expressionClass) throws IvyScriptParserException;
  IIvyScriptInstruction check(String expression, IIvyScriptContext context, IIvyClass<?> returnType) throws IvyScriptParserException;

  Object execute(String expression) throws IvyScriptParserException, IvyScriptRuntimeException;
  Object execute(String expression, IIvyScriptAborter aborter) throws IvyScriptParserException, IvyScriptRuntimeException;

  /**
   * Works on an already parsed instruction, so the type can be found without executing it.
   */
  IIvyClass<?> determineType(IIvyScriptInstruction instruction, IIvyScriptContext context);

  IIvyScriptClassRepository getClassRepository();

  IIvyScriptFunctionRepository getFunctionRepository();

  ImportManager getImportManager();

  ScriptEngineConfiguration getConfiguration();

  IIvyScriptBreakpointManager getBreakpointManager();

  /**
   * analyzes the script and returns type information of all types that where touched while parsing and checking the script
   * @param typeAnalyzer analyzer instance
   */
  AnalizationResult analyze(String script, IIvyScriptContext context, IIvyClass<?> returnClass, TypeAnalyzer... typeAnalyzer)
          throws IvyScriptParserException;

  IIvyScriptSearchService getSearchService();

  /**
   * Unlike the other parse overloads, this one takes a caller-supplied import manager instead of
   * relying on getImportManager.
   */
  IIvyScriptInstruction parse(String expression, IIvyScriptContext context, IIvyClass<?> returnClass, ScriptImportManager importManager) throws IvyScriptParserException;

  /**
   * Pairs the instruction that analysis produced with the runtime exceptions gathered meanwhile.
   */
  class AnalizationResult
  {
    public final IIvyScriptInstruction instruction;
    public final Collection<IvyScriptRuntimeException> errors;

    /**
     * Both fields are final, but the errors collection is kept as the reference passed in.
     */
    public AnalizationResult(IIvyScriptInstruction instruction, Collection<IvyScriptRuntimeException> errors)
    {
      this.instruction = instruction;
      this.errors = errors;
    }

  }
}
