/*
 * Builds the default inscription for new action tables by appending a fixed suffix to a variable
 * name.
 */
package ch.veltavan.ivy.process;

import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

public enum DefaultActionInscription
{    
  ACTION_INSCRIPTION_NONE        (null),  
  ACTION_INSCRIPTION_IN          (""),
  ACTION_INSCRIPTION_IN_CLONE    (".clone()"),
  ACTION_INSCRIPTION_IN_DEEP_CLONE (".deepClone()");
  
  private String method;
  
  DefaultActionInscription(String _method)
  {
    this.method = _method;  
  }
  
  public String getAction()
  {
    return getInscription(IvyScriptProcessVariables.IN.getVariableName());
  }
  
  public String getInscription(String variable)
  {
    // NONE yields an empty string. Otherwise the suffix follows the name: variable x gives x for
    // IN and x.deepClone() for IN_DEEP_CLONE.
    return method == null ? "" : new StringBuilder(String.valueOf(variable)).append(method).toString();
  }
}
