/*
 * Wraps one configuration class of a project: each instance holds its description, the project
 * manager that created it and the content object found at the description's CMS URI. It hands
 * configuration lookups to the manager by class name, searching this project only or, when asked,
 * required projects as well. New configurations are created as children of the class's content
 * object, each with one first value, and are then read back through the manager. Copies start from
 * such a new configuration and receive the source values language by language. Format, language
 * support and templates come from meta information fetched from the manager on each call.
 */
package ch.veltavan.ivy.config.internal;

import ch.veltavan.ivy.cm.CoType;
import ch.veltavan.ivy.cm.IContentObject;
import ch.veltavan.ivy.cm.exceptions.UnsupportedLanguageException;
import ch.veltavan.ivy.cm.impl.CmUtil;
import ch.veltavan.ivy.config.ConfigFormat;
import ch.veltavan.ivy.config.IConfiguration;
import ch.veltavan.ivy.config.IConfigurationClass;
import ch.veltavan.ivy.config.IConfigurationClassMetaInformation;
import ch.veltavan.ivy.persistence.PersistencyException;

import java.util.Date;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Set;

public class ConfigurationClass implements IConfigurationClass
{
  private ConfigurationClassDesc fDesc;
  private ProjectConfigurationManagerCms fConfigurationManager;
  /**
   * Resolved once in the constructor and never null afterwards. It is the parent of every
   * configuration created through this class.
   */
  private IContentObject fContentObject;

  public ConfigurationClass(ProjectConfigurationManagerCms configMgr,
      ConfigurationClassDesc desc) throws PersistencyException
  {
    fConfigurationManager = configMgr;
    fDesc = desc;
    fContentObject = configMgr.getCms().getContentObject(desc.getCmsUri());
    // A missing content object fails construction, so no class exists without storage. The project
    // manager logs such classes and leaves them out of its class cache.
    if (fContentObject == null)
    {
      throw new PersistencyException("Content object '"
              + desc.getCmsUri()
              + "' for configuration class '"
              + desc.getName()
              + "' does not exist in project '"
              + configMgr.getProject().getName()
              + "'");
    }
  }

  public IConfiguration getConfiguration(String configName, boolean searchInRequiredProjects)
      throws PersistencyException
  {
    // True uses the find methods, which search from the top-level manager reported by CaseScope
    // through required projects. False looks only at this project's configurations.
    if (searchInRequiredProjects)
    {
      return fConfigurationManager.findConfiguration(getName(), configName);
    }
    return fConfigurationManager.getConfiguration(getName(), configName);
  }

  public Set<IConfiguration> getConfigurations(boolean searchInRequiredProjects)
      throws PersistencyException
  {
    if (searchInRequiredProjects)
    {
      return fConfigurationManager.findConfigurations(getName());
    }
    return fConfigurationManager.getConfigurations(getName());
  }

  public IConfiguration getDefaultConfiguration(boolean searchInRequiredProjects)
      throws PersistencyException
  {
    // Returns the first configuration found that is flagged as default. It returns null when none
    // is flagged, including when the set is empty.
    for (IConfiguration conf : getConfigurations(searchInRequiredProjects))
    {
      if (conf.isDefault())
      {
        return conf;
      }
    }
    return null;
  }

  public Object createTemplateConfigValue()
  {
    IConfigurationClassMetaInformation metaInformation = getMetaInformation();
    // A null result ends in an IllegalStateException here, not in a NullPointerException later;
    // getConfigFormat and isMultiLanguage guard the same way.
    if (metaInformation == null)
    {
      throw new IllegalStateException("Configuration class <"+getName()+"> has no meta information.");
    }
    return metaInformation.createTemplateConfigValue();
  }

  public IConfiguration addConfiguration(String configName) throws PersistencyException
  {
    // The default is searched in required projects too, so a new configuration takes the values of
    // a default defined in a required project. Without any default it starts empty.
    IConfiguration defaultConfig = getDefaultConfiguration(true);
    if (defaultConfig != null)
    {
      return createCopyOfConfig(defaultConfig, configName);
    }
    return createEmptyConfig(configName);
  }

  public IConfiguration copyConfiguration(String srcConfigName, String destConfigName)
      throws PersistencyException, NoSuchElementException
  {
    IConfiguration srcConfig;

    // A null source name copies the default, searched in required projects as well; a named source
    // is looked up in this project only. Example: copyConfiguration("prod", "test") throws
    // NoSuchElementException when "prod" exists only in a required project.
    if (srcConfigName == null)
    {
      srcConfig = getDefaultConfiguration(true);
    }
    else
    {
      srcConfig = getConfiguration(srcConfigName, false);
    }

    if (srcConfig == null)
    {
      throw new NoSuchElementException(
              "Copy failure: Neither source configuration with name <"
                      + srcConfigName
                      + "> nor default configuration exists");
    }

    return createCopyOfConfig(srcConfig, destConfigName);
  }

  private IConfiguration createCopyOfConfig(IConfiguration srcConfig, String destConfigName)
      throws PersistencyException
  {
    assert (srcConfig != null) : "Source for configuration copy must not be null";

    // Creating the target first means the duplicate-name check in createEmptyConfig also applies
    // to copies.
    IConfiguration newConfig = createEmptyConfig(destConfigName);
    assert (newConfig != null) : "Configuration was not created for some unknown reason";
    assert (srcConfig.getConfigFormat() == newConfig.getConfigFormat()) : "New config has different format than source config";

    // Multi-language sources are copied once per language the source reports. Otherwise the single
    // value is read and written with a null locale.
    if (srcConfig.isMultiLanguage())
    {
      for (Locale language : srcConfig.getLanguages())
      {
        newConfig.set(srcConfig.getAsObject(language),
                CmUtil.getUserName(),
                language);
      }
    }
    else
    {
      newConfig.set(srcConfig.getAsObject(null), CmUtil.getUserName(), null);
    }
    return newConfig;
  }

  private IConfiguration createEmptyConfig(String configName) throws PersistencyException
  {
    // The name must be unused in this project only. A configuration with the same name in a
    // required project does not block creation.
    IConfiguration newConfig = getConfiguration(configName, false);
    if (newConfig != null)
    {
      throw new PersistencyException("Configuration with name <" + configName + "> exists already");
    }
    // Creates a CLASS_CONFIGURATION child under this class's content object, under the current
    // user's name.
    IContentObject co = fContentObject.addChild(configName, "", CoType.CLASS_CONFIGURATION, CmUtil.getUserName());
    try
    {
      // Adds a first value with null language, so the new configuration has content.
      // UnsupportedLanguageException is wrapped, so callers only deal with PersistencyException.
      co.addValue("", new Date(), null, null, CmUtil.getUserName(), true, "");
    }
    catch (UnsupportedLanguageException ex)
    {
      throw new PersistencyException("Could not add default value", ex);
    }

    // Returns the configuration as the manager's lookup sees it, not a wrapper built around co.
    return getConfiguration(configName, false);
  }

  public void removeConfiguration(String configName) throws PersistencyException
  {
    // Looks only in this project, so configurations from required projects are never deleted here.
    // An unknown name is ignored without error.
    IConfiguration config = getConfiguration(configName, false);
    if (config != null)
    {
      config.delete();
    }
  }

  public IConfigurationClassMetaInformation getMetaInformation()
  {
    return fConfigurationManager.getMetaInformation(this);
  }

  public ConfigFormat getConfigFormat()
  {
    IConfigurationClassMetaInformation metaInformation = getMetaInformation();
    if (metaInformation == null)
    {
      throw new IllegalStateException("Configuration class <"+getName()+"> has no meta information.");
    }
    return metaInformation.getConfigFormat();
  }

  public String getName()
  {
    return fDesc.getName();
  }

  public String getDisplayName()
  {
    return fDesc.getDisplayName();
  }

  public String[] getPath()
  {
    return fDesc.getPath();
  }

  public boolean isMultiLanguage()
  {
    IConfigurationClassMetaInformation metaInformation = getMetaInformation();
    if (metaInformation == null)
    {
      throw new IllegalStateException("Configuration class <"+getName()+"> has no meta information.");
    }
    return metaInformation.supportsLanguageConfigs();
  }

  /**
   * Package access lets ResourceAdapterFactory reach the content object to adapt it to an
   * IResource.
   */
  IContentObject getContentObject()
  {
    return fContentObject;
  }

  String getCmsUri()
  {
    return fDesc.getCmsUri();
  }

  @Override
  public boolean equals(Object other)
  {
    // Equality and hash code use only the class name, so instances from different projects with
    // the same name compare equal.
    if (other == this)
    {
      return true;
    }
    if (other instanceof ConfigurationClass)
    {
      return getName().equals(((ConfigurationClass)other).getName());
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return getName().hashCode();
  }

  @Override
  public String toString()
  {
    return getName();
  }

}
