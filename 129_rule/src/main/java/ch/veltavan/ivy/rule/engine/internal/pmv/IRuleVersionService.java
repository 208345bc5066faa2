package ch.veltavan.ivy.rule.engine.internal.pmv;

import ch.veltavan.ivy.enginemanagerbase.IProcessModelVersionService;

/**
 * Version service of the rule engine.
 */
public interface IRuleVersionService extends IProcessModelVersionService
{

  /**
   * Registers a listener for process model version activations and deactivations.
   * 
   * @param listener
   *          listener to register
   */
  void registerPmvListener(IPmvActivationListener listener);
}
