/*
 * Callback the launcher invokes on a stop or shutdown control.
 */
package ch.veltavan.ivy.boot.osgi.win;

public interface WindowsServiceStopper {

  void stop();
}
