package ch.veltavan.ivy.richdialog.widgets.style.internal;

import ch.veltavan.ivy.config.IConfigurationClassMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;

/**
 * Factory for IStyleConfigurations
 */
public interface IStyleFactory<T extends IStyleConfiguration>
{
	/**
	 * Creates a new IStyleConfiguration from the provided arguments.
	 * 
	 * @return a new IStyleConfiguration
	 */
  public T createStyleConfiguration(String widgetClassName, String style, String localStyleProperties);

	/**
	 * Creates a new IStyleConfiguration from the provided style properties.
	 * 
	 * @return a new IStyleConfiguration
	 */
  public T createStyleConfiguration(IStyleProperties styleProperties);
  
  /**
   * Returns the meta information of the configuration class.
   * @return the meta information of the configuration class
   */
  public IConfigurationClassMetaInformation getConfigurationClassMetaInformation();
  
  /**
   * Returns the style class which has to be used to get a style if no such exists for the given class.
   * 
   * @return fallback style class
   */
  public String getDefaultStyleClass();
}
