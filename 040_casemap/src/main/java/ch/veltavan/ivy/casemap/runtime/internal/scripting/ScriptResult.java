/*
 * Read-only view of a finished script run: its truth value, typed result and variable values.
 */
package ch.veltavan.ivy.casemap.runtime.internal.scripting;

public interface ScriptResult
{
  boolean isTrue();

  <T> T getResultAs(Class<T> resultType);

  <T> T getValueOfVariableName(String variableName);
}
