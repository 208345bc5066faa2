package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.Set;

/**
 * Process start mapped to a rich dialog method. The mapped method is transient, while the
 * parameter lookups work from a given signature.
 */
public interface IRichDialogMethodInfo extends IProcessStartInfo, IValidatableInfo
{
  /**
   * Mapped method is not part of the persistent object state, thus we only
   * set it, no get/set pair
   * 
   * @return the mapped method
   */
  public IRdMethodDesc getMappedMethod();

  /**
   * The only way to set the mapped method. It is not persisted, so it must be mapped again after
   * the element is reloaded.
   */
  public void mapMethod(IRdMethodDesc method);

  /**
   * @return a set of all methods that are displayed in UI
   */
  public Set<IRdMethodDesc> getMethods();

  /**
   * @return a set of methods that can be mapped to this process element and
   *         that aren't already mapped yet
   */
  public Set<IRdMethodDesc> getMappedMethods();

  /**
   * Returns the input type of the used method's for each method parameter.
   * 
   * @param sign
   *          method signature of the reference method
   * @return array with return types for every parameter of the method
   */
  public IIvyClass<?>[] getMethodInputParameterTypes(MethodSignature sign);

  /**
   * Returns the names of the used method's for each method parameter.
   * 
   * @param sign
   *          method signature of the reference method
   * @return array with return names for every parameter of the method
   */
  public String[] getMethodInputParameterNames(MethodSignature sign);
  
  /**
   * @param sign
   * @return method's parameter names
   */
  public String[] getMethodOutputParameterNames(MethodSignature sign);
  
  /**
   * Output counterpart of getMethodOutputParameterNames for the same signature, just as the input
   * types pair with the input names.
   */
  public IIvyClass<?>[] getMethodOutputParameterTypes(MethodSignature sign);
  
  /** @return if UI events about input fields  are disabled after fire an event. */
  public boolean isDisableUIEvents();
  
  /** sets if UI events about input fields  are disabled after fire an event. */
  public void setDisableUIEvents(boolean useDisableUIEvents);
}
