/*
 * Method description contract: a named method with ordered lists of input and output parameter
 * descriptors, which can be looked up by name, added at a position, moved and removed
 * independently for each direction. It also exposes the method as a textual MethodSignature and as
 * a CallSignature.
 */
package ch.veltavan.ivy.richdialog.config.iface;

import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;

import java.util.List;

public interface IRdMethodDesc extends IRdBaseDesc,
    Comparable<IRdMethodDesc>
{

  public boolean isStartMethod();

  public List<IRdMethodParameterDesc> getInputParameterDescriptions();

  public IRdMethodParameterDesc getInputParameterDescriptor(String paramName);

  public IRdMethodParameterDesc addInputParameter(String name, String type,
      String description, int position);

  public IRdMethodParameterDesc addInputParameter(IRdMethodParameterDesc param);

  void moveInputParameter(IRdMethodParameterDesc param, int index);

  boolean removeInputParameter(IRdMethodParameterDesc param);

  public List<IRdMethodParameterDesc> getOutputParameterDescriptions();

  public IRdMethodParameterDesc getOutputParameterDescriptor(String paramName);

  public IRdMethodParameterDesc addOutputParameter(String name, String type,
      String description, int position);

  public IRdMethodParameterDesc addOutputParameter(IRdMethodParameterDesc param);

  boolean removeOutputParameter(IRdMethodParameterDesc param);

  public void moveOutputParameter(IRdMethodParameterDesc param, int index);

  /**
   * MethodSignatureBuilder has a constructor taking such a description; it uses the name and the
   * types of all input and output parameters, so several outputs appear comma-separated after the
   * colon.
   */
  public MethodSignature getMethodSignature();

  public CallSignature getCallSignature();
}
