package ch.veltavan.ivy.config;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.util.NestedProperties;

import java.io.InputStream;
import java.io.Reader;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Configuration of an application. This is a real configuration with value
 * ...opposite to an override configuration.
 * An override configuration has the same name an will replace the real existing
 * configuration of the override source, but contains no values.
 */
public interface IConfiguration extends IConfigurationEntity, Comparable<IConfiguration>, IAdaptable
{
  /**
   * Sets the name of this configuration any only of this configuration.
   * {@code oldName}, into {@code newName}
   * 
   * @param oldName old name of the configuration.
   * @param newName new name of the configuration.
   * 
   * @throws PersistencyException if a saving exception occurred.
   * @throws IllegalArgumentEception if cannot set with {@code newName}.
   */
  void setName(String oldName, String newName) throws PersistencyException;

  /**
   * Checks if this configuration is a default configuration. In a configuration
   * class, there is only one default configuration. 
   * This means that if
   * <code>               InConfiguration conf = configurationClass.getConfiguration(name, true);</code>
   * (same name as IConfigurationClass) and <code>
   *               conf.isDefaultConfiguration()
   * </code> returns
   * <code>               true</code>, so
   * <code>
   *                 configurationClass.getDefaultConfiguration() == conf.
   * </code>
   * 
   * @return true if this configuration is the default configuration in its
   *         configuration class, else false
   */
  boolean isDefault() throws PersistencyException;

  /**
   * Deletes this configuration if this is not the default.
   * 
   * @throws PersistencyException if a configuration is the default or if
   *           deleting exception occurred.
   * @throws PersistencyException if this configuration is the default.
   */
  void delete() throws PersistencyException;

  /**
   * Gets the configuration class linked to this configuration.
   * 
   * @return a configuration class linked to this configuration, else null if
   *         not exists.
   * @throws PersistencyException if a exception occurs.
   */
  IConfigurationClass getConfigurationClass() throws PersistencyException;

  /**
   * Gets the Process model version linked to this configuration.
   * 
   * @return a process model version linked to this configuration, else null if
   *         not exists.
   * @throws PersistencyException if an exception occurs.
   */
  IProcessModelVersion getProcessModelVersion() throws PersistencyException;

  /**
   * Checks if this configuration is an override
   * 
   * @return true if this configuration is an override if this configuration
   *         overrides other configurations, else false(this configuration
   *         stores values itself).
   * @throws PersistencyException if a exception occured
   */
  boolean isOverride() throws PersistencyException;
  
  /**
   * gets the list of the language supported by this configuration
   * 
   * @return the list of the language supported by this configuration, else
   *         null.
   * @throws PersistencyException if an exception occured
   */
  List<Locale> getLanguages() throws PersistencyException;
  
  /**
   * Gets all languages supported for this configuration.
   * 
   * @return the supported languages
   * @throws PersistencyException if an exception occured
   */
  List<Locale> getSupportedLanguages() throws PersistencyException;

  /**
   * Gets a value regarding to a language.
   * 
   * @param language a language tagged object.
   * @return an object linked to the language.
   * @throws PersistencyException if a exception occured.
   * @throws UnsupportedOperationException if the configuration does not
   *           support language specific values.
   */
  Object getAsObject(Locale language) throws PersistencyException, UnsupportedOperationException;

  /**
   * Instantiates a properties object regarding to a language.
   * 
   * @param language a language tagged object.
   * @return a properties object, else null if no object regarding to this
   *         language.
   * @throws PersistencyException if a exception occurs.
   * @throws UnsupportedOperationException if the configuration does not
   *           support language specific values.
   */
  NestedProperties getAsNestedProperties(Locale language) throws PersistencyException,
          UnsupportedOperationException;

  /**
   * Instantiates a anything object regarding to a language.
   * 
   * @param language a language tagged object.
   * @return a anything object, else null if no object regarding to this
   *         language
   * @throws PersistencyException if a exception occurs.
   * @throws UnsupportedOperationException if the configuration does not
   *           support language specific values.
   */
  Anything getAsAnything(Locale language) throws PersistencyException, UnsupportedOperationException;

  /**
   * Instantiates a reader object regarding to a language.
   * 
   * @param language a language tagged object.
   * @return a reader object, else null if no object regarding to this language
   * @throws PersistencyException if a exception occurs.
   * @throws UnsupportedOperationException if the configuration does not
   *           support language specific values.
   */
  Reader getAsCharacterStream(Locale language) throws PersistencyException,
          UnsupportedOperationException;

  /**
   * Instantiates an input stream object regarding to a language.
   * 
   * @param language a language tagged object.
   * @return a input stream object, else null if no object regarding to this
   *         language
   * @throws PersistencyException if a exception occurs.
   * @throws UnsupportedOperationException if the configuration does not
   *           support language specific values.
   */
  InputStream getAsBinaryStream(Locale language) throws PersistencyException,
          UnsupportedOperationException;

  /**
   * Sets an object regarding to a language.
   * 
   * @param value an object to set regarding to the language
   * @param comment a comment for this commit.
   * @param language a language tagged object.
   * @throws PersistencyException if a exception occurs.
   * @throws UnsupportedOperationException if the configuration does not
   *           support language specific values.
   */
  void set(Object value, String comment, Locale language) throws PersistencyException,
          UnsupportedOperationException;

  /**
   * Sets a properties object regarding to a language.
   * 
   * @param value a properties object linked to the language.
   * @param comment a comment for this commit.
   * @param language a language tagged object.
   * @throws PersistencyException if a exception occurs.
   * @throws IllegalArgumentException if the configuration does not support
   *           typ.
   */
  void set(NestedProperties value, String comment, Locale language)
          throws PersistencyException, IllegalArgumentException;

  /**
   * Sets a anything object regarding to a language.
   * 
   * @param value a anything object linked to the language.
   * @param comment a comment for this commit.
   * @param language a language tagged object.
   * @throws PersistencyException if a exception occurs.
   * @throws IllegalArgumentException if the configuration does not support
   *           typ.
   */
  void set(Anything value, String comment, Locale language) throws PersistencyException,
          IllegalArgumentException;

  /**
   * Sets a reader object regarding to a language.
   * 
   * @param value an reader object to set regarding to the language
   * @param comment a comment for this commit.
   * @param language a language tagged object.
   * @throws PersistencyException if a exception occurs.
   * @throws IllegalArgumentException if the configuration does not support
   *           typ.
   */
  void set(Reader value, String comment, Locale language) throws PersistencyException,
          IllegalArgumentException;

  /**
   * Sets an input stream object regarding to a language.
   * 
   * @param value an input stream object linked to the language.
   * @param comment a comment for this commit.
   * @param language a language tagged object.
   * 
   * @throws PersistencyException if a exception occurs.
   * @throws IllegalArgumentException if the configuration does not support
   *           typ.
   */
  void set(InputStream value, String comment, Locale language) throws PersistencyException,
          IllegalArgumentException;

  /**
   * Gets the latest change of this configuration
   * 
   * @return latest change date
   */
  Date getLastChanged() throws PersistencyException;
}
