package ch.veltavan.ivy.richdialog.exec.application;

/**
 * allows to listen on application shutdown
 *
 */
public interface IRichApplicationListener
{

  /**
   * The stopped application is passed in, so one listener instance can be registered with several
   * applications and still tell them apart.
   */
  void richApplicationStopped(IRichApplication application);

}
