package ch.veltavan.ivy.process.intermediateevent;

import ch.veltavan.ivy.enginemanagerbase.IEngine;

import java.util.List;

/**
 * Lookup is by bean name; an unknown name yields null rather than an exception, so callers must
 * check the result.
 */
public interface IProcessIntermediateEventBeanEngine
    extends IEngine
{
  /**
   * Gets the information object for the given process intermediate event bean.
   * 
   * @param eventBeanName name of process intermediate event bean for which the information
   * object shall be returned.
   * @return information object or <code>null</code> if such a process intermediate event name
   * does not exist.
   */
  public IProcessIntermediateEventBeanInfo getEventBeanInfo(
      String eventBeanName);

  /**
   * Gets the information objects for all available process intermediate event beans.
   * 
   * @return information objects. The list is empty if there is no available instance.
   */
  public List<IProcessIntermediateEventBeanInfo> getEventBeanInfos();
}
