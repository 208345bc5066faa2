package ch.veltavan.ivy.security;

/**
 * Listener will register as observer to receive configuration changes for
 * 
 * @see IExternalSecuritySystem#addSecurityConfigurationListener(ISecurityConfigurationListener)
 * @see IInternalSecuritySystem#addSecurityConfigurationListener(ISecurityConfigurationListener)
 */
public interface ISecurityConfigurationListener
{
  /**
   * Called when a property has been changed
   * @param property the name of the property
   */
  public void configurationPropertyChanged(String property);

  /**
   * Called when naming and directory configuration has been changed
   * @param namingAndDirectoryConfiguration the name of the naming and directory configuration
   */
  public void namingAndDirectoryConfigurationChanged(String namingAndDirectoryConfiguration);
}
