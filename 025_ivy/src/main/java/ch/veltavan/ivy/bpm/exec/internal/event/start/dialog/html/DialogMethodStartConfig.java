/*
 * Carries the two scripts of a dialog method start: an output mapping built from the method's
 * parameter mappings, and a result mapping that DialogMethodStartExecutor hands on through a
 * request parameter.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.dialog.html;

import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

class DialogMethodStartConfig
{
  private final IvyScriptCode outputMappingCode;
  private final IvyScriptCode resultMappingCode;

  DialogMethodStartConfig(IvyScriptCode outputMappingCode, IvyScriptCode resultMappingCode)
  {
    this.outputMappingCode = outputMappingCode;
    this.resultMappingCode = resultMappingCode;
  }

  IvyScriptCode getOutputMappingCode()
  {
    return outputMappingCode;
  }

  IvyScriptCode getResultMappingCode()
  {
    return resultMappingCode;
  }
}
