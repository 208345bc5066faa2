package ch.veltavan.ivy.datawrapper.infoprovider;

import ch.veltavan.ivy.datawrapper.INameInfoExtended;

/**
 * A wrapper, which provides access to the start of Process elements that
 * represent all Processes.
 * 
 */
public interface INameInfoExtendedProvider extends IInfoProvider {
  /**
   * Gives the extended name info for the element's start.
   */
  public INameInfoExtended getNameInfoExtended();
}
