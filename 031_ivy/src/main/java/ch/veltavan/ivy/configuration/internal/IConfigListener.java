package ch.veltavan.ivy.configuration.internal;

import ch.veltavan.ivy.configuration.restricted.IConfigBindHandle;

/**
 * Is told when the configuration was reloaded. A listener is also the handle its registration
 * returns, so unbind can remove it again.
 */
public interface IConfigListener extends IConfigBindHandle
{
  /**
   * @return the key (or key prefix) the listener is interested in
   */
  @Override
  String key();

  /**
   * @param oldConfig the configuration before the reload
   * @param newConfig the configuration after the reload
   */
  void notifyChanged(DefaultAwareConfiguration oldConfig, DefaultAwareConfiguration newConfig);
}
