/*
 * Error end node that stores its error definition under the "throws" config key and its script
 * code under "code". Both getter and setter pairs are thin accessors over the node config
 * inherited from NodeS.
 */
package ch.veltavan.ivy.process.model.simpl.event.end;

import ch.veltavan.ivy.process.model.element.event.end.ErrorEnd;
import ch.veltavan.ivy.process.model.element.event.end.value.ErrorDefinition;
import ch.veltavan.ivy.process.model.simpl.NodeS;

public class ErrorEndS extends NodeS implements ErrorEnd
{

  public ErrorEndS(ProcessNode node)
  {
    super(node);
  }

  /**
   * The config key here differs from the method name: the definition is stored under "throws".
   */
  @Override
  public ErrorDefinition getErrorDefinition()
  {
    return config().read("throws");
  }

  @Override
  public void setErrorDefinition(ErrorDefinition errorDef)
  {
    config().write("throws", errorDef);
  }

  @Override
  public String getScriptCode()
  {
    return config().read("code");
  }

  @Override
  public void setScriptCode(String code)
  {
    config().write("code", code);
  }

}
