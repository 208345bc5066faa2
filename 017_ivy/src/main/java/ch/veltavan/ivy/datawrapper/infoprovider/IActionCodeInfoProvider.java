package ch.veltavan.ivy.datawrapper.infoprovider;

import ch.veltavan.ivy.datawrapper.IActionInfo;

/**
 * A wrapper, which provides access to code specific end of Process elements that
 * represent LOGIC and Processes.
 * 
 */
public interface IActionCodeInfoProvider extends IInfoProvider {
  /**
   * Gives the action info for the element's code specific end.
   */
  public IActionInfo getActionCodeInfoProvider();
}
