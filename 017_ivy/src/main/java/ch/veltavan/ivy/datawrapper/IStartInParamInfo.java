package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.ivy.scripting.util.Variable;

public interface IStartInParamInfo extends IActionTableInfo
{

  /**
   * Placeholder signature. "_" + "()" gives "_()", which is parsed once when the interface is
   * initialised.
   */
  public static final String DEFAULT_SIGNATURE_NAME = "_";
  public static final MethodSignature DEFAULT_SIGNATURE = MethodSignature.parseMethodSignature(DEFAULT_SIGNATURE_NAME+"()");
  
  /**
   * sets the input parameters
   */
  public void setInputParameters(Variable[] vars);
  
  /**
   * returns the input parameters
   */
  public Variable[] getInputParameters();

  /**
   * Sets the signature name.
   * @param signature
   */
  public void setSignatureName(String signature);

  /**
   * @return the name of out configured function
   */
  public String getSignatureName();

  /**
   * The signature built from the configured name and the input parameters.
   */
  public MethodSignature getCallSignature();
  
}
