package ch.veltavan.ivy.process.program.script;

import ch.veltavan.api.Experimental;
import ch.veltavan.api.extension.ExtensionAPI;

import java.util.Optional;

/**
 * Script engine of the current case. variable() returns the service itself, so several variables
 * can be bound before one executeExpression. An empty Optional from executeExpression can mean the
 * expression yielded null.
 */
@ExtensionAPI
@Experimental
public interface ScriptingService {

  /**
   * Provide a value inside the running script.
   * @param variableName unique name of the variable that can be expressed inside the script
   * @param objectToExpose the Java object to provide
   * @return the script to chain calls
   */
  ScriptingService variable(String variableName, Object objectToExpose);

  /**
   * Execute a script code.
   * Scripts can execute multiple statements and declare variables.
   * @param script The script code
   */
  void executeScript(String script);

  /**
   * Evaluate a code expression and get the value in it.
   * Scripts can provide variables beforehand.
   * @param <T> wanted result object
   * @param expression The script code
   * @param wantedReturnType the type we expect to have
   * @return optional result, possible null if the expression has returned null
   */
  <T> Optional<T> executeExpression(String expression, Class<T> wantedReturnType);

  /**
   * Expand all variables inside the given text.
   * @param text text with unresolved variables
   * @return the text with all replaced with their values
   */
  public String expandMacro(String text);

}
