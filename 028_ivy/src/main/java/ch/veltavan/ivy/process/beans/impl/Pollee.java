package ch.veltavan.ivy.process.beans.impl;

import ch.veltavan.ivy.service.restricted.ServiceState;

/**
 * Allows a bean to get polled
 * <ul>
 * <li>Calling {@link #poll()} will signal the bean that the engine does want to trigger a new start (on certain conditions)</li>
 * </ul>
 */
public interface Pollee extends EventBeanInfo
{
  ServiceState getServiceState();
  
    /**
     * Signals that the engine wants a new start. The bean may still decide against starting.
     */
    void poll();

    String getFullBeanDescriptor();

}
