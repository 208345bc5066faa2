package ch.veltavan.ivy.bpm.engine.internal.debug;

import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;

import java.util.List;

/**
 * Interface to evaluate the variables and their values of a process element with a given
 * {@link ProcessEntryPath} and {@link ProcessToken}.
 */
public interface IProcessElementVariableEvaluator {

  /**
   * Evaluates the variables and their values for the given {@link ProcessEntryPath} and
   * {@link ProcessToken}.
   * 
   * @param processEntryPath process entry path of the variables
   * @param input executed input on the process element
   * @param processToken for which the values of the variables are evaluated
   */
  public List<Variable> evaluateVariables(ProcessEntryPath processEntryPath, ProcessElementInput input,
          ProcessToken processToken);
}
