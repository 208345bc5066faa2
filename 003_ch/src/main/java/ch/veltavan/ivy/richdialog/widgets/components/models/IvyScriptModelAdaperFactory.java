/*
 * Picks between a no-op adapter and a script-evaluating adapter for a compiled Ivy instruction. A
 * null instruction, or one whose text is empty or exactly one of four result-clearing forms, gets
 * a NullIvyScriptModelAdapter. Any other instruction gets an IvyScriptModelAdapter.
 */
package ch.veltavan.ivy.richdialog.widgets.components.models;

import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.util.Variable;

import org.apache.commons.lang.ArrayUtils;

/**
 * Factory for creating a {@link IIvyScriptModelAdapter}
 */
public final class IvyScriptModelAdaperFactory {

  private IvyScriptModelAdaperFactory() {
    // private constructor.
  }

  /**
   * variableNames is passed through unchanged; its order defines the positional binding used by
   * evaluateModelValue.
   */
  public static IIvyScriptModelAdapter create(IIvyScriptEngine ivyScriptEngine,
      IIvyScriptInstruction instruction, String resultVariableName, Variable[] contextVariables,
      String... variableNames) {
    if (instruction == null || isAlwaysNull(instruction)) {
      return new NullIvyScriptModelAdapter();
    }
    return new IvyScriptModelAdapter(ivyScriptEngine, instruction, resultVariableName, contextVariables,
        variableNames);
  }

  private static boolean isAlwaysNull(final IIvyScriptInstruction instruction) {
    assert instruction != null : "parameter instruction must not be null.";
    // Matching is by exact string, so a variant such as "result =null" is not recognised and gets
    // a real adapter.
    String[] nullInstructions = { "result=\"\"", "result = \"\"", "result=null", "result = null" };
    String instr = instruction.toString();
    if (instr.length() == 0 || ArrayUtils.contains(nullInstructions, instr)) {
      return true;
    }
    return false;
  }
}
