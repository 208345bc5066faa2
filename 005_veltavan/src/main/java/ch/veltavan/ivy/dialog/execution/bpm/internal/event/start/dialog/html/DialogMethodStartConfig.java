/*
 * Immutable pair of scripts for an HTML dialog method start. The output mapping fills the process
 * data from the call's parameters, and the result mapping is later run by DialogEndExecutor to
 * build the method's results.
 */
package ch.veltavan.ivy.dialog.execution.bpm.internal.event.start.dialog.html;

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
