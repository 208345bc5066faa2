/*
 * Presents one content object from the content management system as a configuration, read and
 * written in one of four formats. Name, process model version, language values and change date
 * come from the wrapped content object. The format comes from the configuration class, which is
 * looked up through the manager by class name on every call. Each typed getter and setter checks
 * that format first and then goes through getValue. When writing in a new language, getValue can
 * add a content value for it. Equality compares the wrapped content objects, while hashing and
 * ordering use the display name.
 */
package ch.veltavan.ivy.config.internal;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.cm.IContentObject;
import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.cm.exceptions.UnsupportedLanguageException;
import ch.veltavan.ivy.config.ConfigFormat;
import ch.veltavan.ivy.config.IConfiguration;
import ch.veltavan.ivy.config.IConfigurationClass;
import ch.veltavan.ivy.config.IProjectConfigurationManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.IPersistentClientObject;
import ch.veltavan.util.NestedProperties;
import ch.veltavan.util.adapter.IvyAdapterManager;

import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * View on a ContentObject that realizes the configuration.
 *
 */
public class Configuration implements IConfiguration
{
  private ProjectConfigurationManagerCms fConfigurationManager;
  private IContentObject fContentObject;
  /**
   * Only the class name is kept, so getConfigurationClass resolves the class through the manager
   * each time it is needed.
   */
  private String fConfigClassName;
  /**
   * When false, locale arguments are ignored and the single language-neutral value is always used.
   */
  private boolean fSupportsMultiLanguage;

  public Configuration(ProjectConfigurationManagerCms manager,
          IContentObject contentObject,
          String configClassName,
          boolean supportsMultiLanguage)
  {
    fConfigurationManager = manager;
    fContentObject = contentObject;
    fConfigClassName = configClassName;
    fSupportsMultiLanguage = supportsMultiLanguage;
  }

  @Override
  public IConfigurationClass getConfigurationClass()
  {
    return fConfigurationManager.getConfigurationClass(fConfigClassName);
  }

  @Override
  public List<Locale> getLanguages() throws PersistencyException
  {
    if (fSupportsMultiLanguage)
    {
      List<IContentObjectValue> values = fContentObject.getValues();
      // One locale per stored value, in the order getValues returns them; values sharing a
      // language give duplicate entries.
      List<Locale> languages = new ArrayList<Locale>(values.size());
      for (IContentObjectValue value : values)
      {
        languages.add(value.getLanguage());
      }
      return languages;
    }
    else
    {
      return Collections.emptyList();
    }
  }

  @Override
  public List<Locale> getSupportedLanguages() throws PersistencyException
  {
    if (fSupportsMultiLanguage)
    {
      return fContentObject.getContentManagementSystem().getSupportedLanguages();
    }
    else
    {
      return Collections.emptyList();
    }
  }

  @Override
  public String getName() throws PersistencyException
  {
    return fContentObject.getName();
  }

  @Override
  public String getDisplayName() throws PersistencyException
  {
    // A class "Mail" and a configuration named "smtp" give "Mail/smtp"; compareTo and hashCode
    // both rely on this string.
    return fConfigClassName + "/" + getName();
  }

  @Override
  public ConfigFormat getConfigFormat() throws PersistencyException
  {
    return getConfigurationClass().getConfigFormat();
  }

  @Override
  public IProcessModelVersion getProcessModelVersion() throws PersistencyException
  {
    return fContentObject.getProcessModelVersion();
  }

  @Override
  public boolean isOverride() throws PersistencyException
  {
    String configName = getName();
    // True as soon as any available manager holds a configuration with the same class and name; an
    // empty set gives false.
    Set<IProjectConfigurationManager> requiredMgrs = fConfigurationManager.getAllAvailableConfigManagers();
    for (IProjectConfigurationManager mgr : requiredMgrs)
    {
      if (mgr.getConfiguration(fConfigClassName, configName) != null)
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public void setName(String newName, String userName) throws PersistencyException
  {
    fContentObject.setName(newName, userName);
  }

  @Override
  public boolean isDefault() throws PersistencyException
  {
    // Case-insensitive, so "Default" and "DEFAULT" also count.
    return "default".equalsIgnoreCase(getName());
  }

  @Override
  public boolean isMultiLanguage() throws PersistencyException
  {
    // Reads the flag from the configuration class rather than the fSupportsMultiLanguage value
    // given to the constructor.
    return getConfigurationClass().isMultiLanguage();
  }


  @Override
  public void delete() throws PersistencyException
  {
    fContentObject.delete();
  }

  // ########## HANDLING of Configuration Values, the UGLY BITS ##############
  @Override
  public Object createTemplateConfigValue()
  {
    return getConfigurationClass().createTemplateConfigValue();
  }

  @Override
  public Object getAsObject(Locale language) throws PersistencyException
  {
    // Each typed getter repeats the format check, so its UnsupportedOperationException cannot
    // arise on this path; formats outside these four cases, such as UNKNOWN, end in
    // PersistencyException.
    switch(this.getConfigFormat())
    {
    case NESTED_PROPERTIES:
      return getAsNestedProperties(language);
    case ANYTHING:
      return getAsAnything(language);
    case TEXT:
      return getAsCharacterStream(language);
    case BINARY:
      return getAsBinaryStream(language);
    default:
      throw new PersistencyException("Unknown configuration type");
    }
  }

  @Override
  public NestedProperties getAsNestedProperties(Locale language) throws PersistencyException, UnsupportedOperationException
  {
    ConfigFormat format = getConfigFormat();
    if (format == ConfigFormat.NESTED_PROPERTIES)
    {
      // Reads with create set to false, so no value is ever added for a missing language; the
      // stored text is parsed into properties.
      return new NestedProperties(this.getValue(language, false).getContentAsString());
    }
    else
    {
      throw new UnsupportedOperationException("Requested type NESTED_PROPERTY does not match config format: " + format);
    }
  }

  @Override
  public Anything getAsAnything(Locale language) throws PersistencyException, UnsupportedOperationException
  {
    ConfigFormat format = getConfigFormat();
    if (format == ConfigFormat.ANYTHING)
    {
      IContentObjectValue formatConfigCov = getValue(language, false);
      // The stored value is text parsed by Anything.read; set(Anything) writes it back with
      // toString.
      return Anything.read(formatConfigCov.getContentAsString());
    }
    else
    {
      throw new UnsupportedOperationException("Requested type ANYTHING does not match config format: " + format);
    }
  }

  @Override
  public InputStream getAsBinaryStream(Locale language) throws PersistencyException, UnsupportedOperationException
  {
    ConfigFormat format = getConfigFormat();
    if (format == ConfigFormat.BINARY)
    {
      return getValue(language, false).getContentAsBinaryStream();
    }
    else
    {
      throw new UnsupportedOperationException("Requested type BINARY does not match config format: " + format);
    }
  }

  @Override
  public Reader getAsCharacterStream(Locale language) throws PersistencyException, UnsupportedOperationException
  {
    ConfigFormat format = getConfigFormat();
    if (format == ConfigFormat.TEXT)
    {
      return getValue(language, false).getContentAsCharacterStream();
    }
    else
    {
      throw new UnsupportedOperationException("Requested type TEXT does not match config format: " + format);
    }
  }

  @Override
  public void set(Object configuration, String userName, Locale language) throws PersistencyException, UnsupportedOperationException
  {
    ConfigFormat format = getConfigFormat();
    // Stays false when the runtime type does not fit the format. A null configuration fails every
    // instanceof test, and then configuration.getClass() in the error message throws
    // NullPointerException.
    boolean match = false;
    switch (format)
    {
    case NESTED_PROPERTIES:
      if (configuration instanceof NestedProperties)
      {
        set((NestedProperties) configuration, userName, language);
        match = true;
      }
      break;

    case ANYTHING:
      if (configuration instanceof Anything)
      {
        set((Anything)configuration, userName, language);
        match = true;
      }
      break;

    case TEXT:
      if (configuration instanceof Reader)
      {
        set((Reader) configuration, userName, language);
        match = true;
      }
      break;
    case BINARY:
      if (configuration instanceof InputStream)
      {
        set((InputStream) configuration, userName, language);
        match = true;
      }
      break;

    default:
      match = false;
    }

    if (!match)
    {
      // Reports the actual class name so callers can see which type was passed for which format.
      throw new UnsupportedOperationException("The provided configuration type (" + configuration.getClass().getSimpleName()
              + ") does not match required format: " + format);
    }
  }

  @Override
  public void set(NestedProperties data, String userName, Locale language) throws PersistencyException, IllegalArgumentException
  {
    ConfigFormat format = getConfigFormat();
    if (format != ConfigFormat.NESTED_PROPERTIES)
    {
      throw new UnsupportedOperationException("Provided type NESTED_PROPERTIES does not match config format: " + format);
    }
    // Passes create as true, so a write in a language that has no value yet adds one before the
    // text from toString is stored.
    getValue(language, true).setContent(data.toString(), userName);
  }

  @Override
  public void set(Anything data, String userName, Locale language) throws PersistencyException, IllegalArgumentException
  {
    ConfigFormat format = getConfigFormat();
    if (format != ConfigFormat.ANYTHING)
    {
      throw new UnsupportedOperationException("Provided type ANYTHING does not match config format: " + format);
    }
    getValue(language, true).setContent(data.toString(), userName);
  }

  @Override
  public void set(Reader data, String userName, Locale language) throws PersistencyException, IllegalArgumentException
  {
    ConfigFormat format = getConfigFormat();
    if (format != ConfigFormat.TEXT)
    {
      throw new UnsupportedOperationException("Provided type TEXT does not match config format: " + format);
    }
    // The character stream goes straight into the content value, credited to userName.
    getValue(language, true).setContent(data, 0, userName);
  }

  @Override
  public void set(InputStream data, String userName, Locale language) throws PersistencyException, IllegalArgumentException
  {
    ConfigFormat format = getConfigFormat();
    if (format != ConfigFormat.BINARY)
    {
      throw new UnsupportedOperationException("Provided type BINARY does not match config format: " + format);
    }
    getValue(language, true).setContent(data, 0, userName);
  }

  private IContentObjectValue getValue(Locale language, boolean create) throws PersistencyException
  {
    if (!fSupportsMultiLanguage)
    {
      // Both the locale and the create flag are ignored here; every caller shares the one value.
      return fContentObject.getValue(null, null);
    }

    // The returned value can be in another language; the check below treats that as missing. In
    // multi-language mode language must be non-null, or language.equals throws
    // NullPointerException.
    IContentObjectValue value = fContentObject.getValue(null, language);
    if (!language.equals(value.getLanguage())
            && create)
    {
      try
      {
        // The language is registered with the CMS before a value is added for it.
        fContentObject.getContentManagementSystem().addSupportedLanguage(language);
        // Creates an empty value dated now, recorded under the JVM's user.name property rather
        // than the caller's userName; the caller's setContent then fills it in.
        return fContentObject.addValue("", new Date(), null, language, System.getProperty("user.name"), false, null);
      }
      catch (UnsupportedLanguageException e)
      {
        // If the language cannot be supported, the value for the other language is returned, and
        // the write lands there.
        return value;
      }
    }
    return value;
  }

  /**
   * Compare for ordering by display name.
   *
   */
  @Override
  public int compareTo(IConfiguration other)
  {
    try
    {
      // compareTo cannot throw checked exceptions, so a persistence failure while reading either
      // name surfaces as RuntimeException.
      return getDisplayName().compareTo(other.getDisplayName());
    }
    catch (PersistencyException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj instanceof Configuration)
    {
      // Both content objects must implement IPersistentClientObject, or these casts throw
      // ClassCastException.
      IPersistentClientObject<?> me = (IPersistentClientObject<?>) fContentObject;
      IPersistentClientObject<?> other = (IPersistentClientObject<?>) ((Configuration) obj).fContentObject;
      return me.equals(other);
    }
    else
    {
      return false;
    }
  }

  @Override
  public int hashCode()
  {
    try
    {
      // The hash follows the current name, so it changes after setName; remove an instance from
      // hash-based collections before renaming it and add it back afterwards.
      return getDisplayName().hashCode();
    }
    catch (PersistencyException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  @Override
  public String toString()
  {
    return "Content-based configuration: " + fContentObject.toString();
  }

  public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter)
  {
    // Adapter resolution is fully delegated to the shared IvyAdapterManager, passing this
    // configuration as the adaptable object.
    return IvyAdapterManager.getAdapterManager().getAdapter(this, adapter);
  }

  IContentObject getContentObject()
  {
    // Package-private, giving this package direct access to the underlying content object.
    return fContentObject;
  }

  @Override
  public Date getLastChanged() throws PersistencyException
  {
    return fContentObject.getChanged();
  }
}
