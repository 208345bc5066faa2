package ch.veltavan.ivy.application.app;

import java.io.Serializable;

/**
 * Serializable so that app events carrying a key can be sent as cluster messages.
 */
public interface AppKey extends Serializable {

  /**
   * Security Context name (not null)
   *
   * @return context
   */
  String context();

  /**
   * Application name (not null)
   *
   * @return app
   */
  String app();

  /**
   * Application version (not below 0)
   *
   * @return version number
   */
  int version();

}
