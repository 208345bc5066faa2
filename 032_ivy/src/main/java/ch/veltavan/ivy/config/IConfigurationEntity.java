package ch.veltavan.ivy.config;

import ch.veltavan.ivy.persistence.PersistencyException;

/**
 * Abstract configuration node or leave.
 */
public interface IConfigurationEntity
{
  /**
   * Gets the name of this configuration node or leave. The name is a unique
   * identifier
   * 
   * @return name of the configuration node/leave
   * @throws PersistencyException if a persistence exception occurs.
   */
  String getName() throws PersistencyException;
  
  /**
   * Gets the display name of the current configuration node/leave
   * 
   * @return display name of the configuration node or leave
   * @throws PersistencyException if a persistence exception occurs.
   */
  String getDisplayName() throws PersistencyException;
  
  /**
   * Gets the format of the configuration node/leave
   * 
   * @return {@link ConfigFormat} of the configuration node/leave
   * @throws PersistencyException if a persistence exception occurs.
   */
  ConfigFormat getConfigFormat() throws PersistencyException;
  
  /**
   * Creates a template configuration object for the modified configuration at
   * the local client side.
   * Do not store
   * the new object if it has modiifed but use as a template to return back to
   * the editied VersionedComponentEntity.
   * 
   * @return new template value for the provided formats
   */
  Object createTemplateConfigValue();
  
  /**
   * Checks if the configuration node/leave is multi language.
   * 
   * @return true if the multi-language entity in several language, else false.
   * @throws PersistencyException if a persistence exception occurs.
   */
  boolean isMultiLanguage() throws PersistencyException;
}
