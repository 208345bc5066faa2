package ch.veltavan.ivy.process.eventstart;

import ch.veltavan.ivy.enginemanagerbase.IEngine;

import java.util.List;

/**
 * Engine for eventbeans contained in processes.
 */
@SuppressWarnings("deprecation")
public interface IProcessStartEventBeanEngine extends IEngine
{
  /**
   * @param eventBeanName the name of the eventbean
   * @return information about an event bean in this engine
   */
  IProcessStartEventBeanInfo getEventBeanInfo(String eventBeanName);

  /**
   * @return the informations of all eventbeans in this engine
   */
  List<IProcessStartEventBeanInfo> getEventBeanInfos();
}
