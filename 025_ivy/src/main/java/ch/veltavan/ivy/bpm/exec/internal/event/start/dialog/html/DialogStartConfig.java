/*
 * Holds the parameter mapping and result mapping scripts of an HTML dialog start, built by
 * DialogStartFactory. DialogStartExecutor runs only the parameter mapping, and both getters are
 * public.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.dialog.html;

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
