package ch.veltavan.ivy.configuration.internal;

/**
 * Is told when the configuration was reloaded.
 */
public interface IConfigListener
{
  /**
   * @return the key (or key prefix) the listener is interested in
   */
  String key();

  /**
   * @param oldConfig the configuration before the reload
   * @param newConfig the configuration after the reload
   */
  void notifyChanged(DefaultAwareConfiguration oldConfig, DefaultAwareConfiguration newConfig);
}
