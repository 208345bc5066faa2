/*
 * Common entry point for running a prepared script and obtaining its result.
 */
package ch.veltavan.ivy.casemap.runtime.internal.scripting;

public interface ScriptExecutor
{

  ScriptResult execute();

}
