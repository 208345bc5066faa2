package ch.veltavan.ivy.process.extension;

/**
 * Defines a common interface for UI configuration editors.
 * This interface is intended to be implemented within a graphical component, that allows the "Program" element to be configured.
 */
@Deprecated(forRemoval = true, since = "13.2")
public interface ICommonProcessExtensionConfigurationEditor
{
  /**
   * Name of the property that identifies a change of the configuration of this editor.
   */
  @Deprecated(forRemoval = true, since = "13.2")
  public static final String CONFIGURATION_PROPERTY_NAME = "configuration";

  /**
   * Retrieves the composite control of this configuration editor.
   * 
   * @implNote The default implementation returns null.
   * 
   * @param parent the parent composite of the composite to return
   * 
   * @return composite widget to be placed in the configuration dialog
   */
  @Deprecated(forRemoval = true, since = "13.2")
  public default <T> T getComposite(T parent)
  {
  	// Null means no composite is provided, so editors that show a UI must override this. The type
  	// parameter keeps the interface free of any UI toolkit; the parent and the result share
  	// whatever widget type the caller uses.
  	return null;
  }

  /**
   * Retrieves the Swing component of this configuration editor.
   * 
   * @implNote The default implementation returns null.
   * 
   * @return component to be placed in the configuration dialog, or null if the editor has none
   */
  @Deprecated(forRemoval = true, since = "11.2")
  public default java.awt.Component getComponent()
  {
    return null;
  }

  /**
   * Sets the current configuration of the extension. 
   * 
   * @param configuration the configuration as string.
   */
  @Deprecated(forRemoval = true, since = "11.2")
  public void setConfiguration(String configuration);
  
  /**
   * Returns the current configuration/the UI's user selection of the connector. 
   *
   * @return the configuration as string.
   */
  @Deprecated(forRemoval = true, since = "11.2")
  public String getConfiguration();

  /**
   * This method is called to validate whether the user provided valid configuration data.
   * 
   * @return true if the configuration was OK
   */
  @Deprecated(forRemoval = true, since = "11.2")
  public boolean acceptInput();

}
