package ch.veltavan.ivy.datawrapper.infoprovider;

import ch.veltavan.ivy.datawrapper.IDbInfo;

/**
 * A wrapper, which provides access to db specific start of Process elements that
 * represent LOGIC and Processes.
 * 
 */
public interface IDbInfoProvider extends IInfoProvider {
  /**
   * Gives the db info for the element's db specific start.
   */
  public IDbInfo getDbInfo();
}
