/*
 * Immutable pair of scripts for an HTML dialog start. DialogStartExecutor runs the parameter
 * mapping to fill the dialog data from the start parameters; the other is the result mapping.
 * Unlike the other start configs in this package, its getters are public.
 */
package ch.veltavan.ivy.dialog.execution.bpm.internal.event.start.dialog.html;

import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public class DialogStartConfig
{
  private final IvyScriptCode parameterMappingCode;
  private final IvyScriptCode resultMappingCode;

  DialogStartConfig(IvyScriptCode parameterMappingCode, IvyScriptCode resultMappingCode)
  {
    this.parameterMappingCode = parameterMappingCode;
    this.resultMappingCode = resultMappingCode;
  }

  public IvyScriptCode getParameterMappingCode()
  {
    return parameterMappingCode;
  }

  public IvyScriptCode getResultMappingCode()
  {
    return resultMappingCode;
  }
}
