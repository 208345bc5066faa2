package ch.veltavan.ivy.datawrapper.infoprovider;

import ch.veltavan.ivy.datawrapper.IWSInfo;

/**
 * A wrapper, which provides access to the common Web Service Aspects of Process
 * elements that represent WEB SERVICES.
 * 
 */
public interface IWSInfoProvider extends IInfoProvider {
  /**
   * Gives the info on the element's common Web Service aspects.
   */
  public IWSInfo getWSInfo();
}
