package ch.veltavan.ivy.process.eventstart;

import ch.veltavan.ivy.service.restricted.IService;

/**
 * Service that can be started and stopped and holds an eventbean instance.
 */
public interface IProcessStartEventBeanHolder extends IService, IProcessStartEventBean
{
  IProcessStartEventBean getEventBean();

  /**
   * Redeclaring these methods as abstract overrides the no-op defaults, so every holder must
   * implement start, stop and isRunning.
   */
  @Override
  void stop();

  @Override
  void start();

  @Override
  boolean isRunning();

  @Override
  String getDescription();
}
