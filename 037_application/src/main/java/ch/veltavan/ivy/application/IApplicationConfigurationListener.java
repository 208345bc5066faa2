package ch.veltavan.ivy.application;

/**
 * Is told about changes of the application configuration.
 *
 * @see IApplicationConfigurationManager#addApplicationConfigurationListener(IApplicationConfigurationListener)
 */
public interface IApplicationConfigurationListener
{
  /**
   * @param event what changed
   */
  void applicationConfigurationChanged(ApplicationConfigurationEvent event);
}
