package ch.veltavan.ivy.datawrapper.infoprovider;

import ch.veltavan.ivy.datawrapper.IActionInfo;

/**
 * A wrapper, which provides access to Cases out specific end of Process
 * elements that represent LOGIC and Processes.
 * 
 */
public interface IOutActionInfoProvider extends IInfoProvider {
  /**
   * Gives the action info for the element's Cases out end.
   */
  public IActionInfo getOutActionInfoProvider();
}
