/*
 * Holds the configuration file parsed into a Databaseconfigs model and one cached wrapper per
 * top-level entry, each with its environment configurations. A refresh loads the file, and when
 * loading fails it removes an old DOCTYPE declaration from the stored file and tries once more.
 * Saving first tells each cached wrapper to write its in-memory values into the model and then
 * marshals the whole model back to storage. Adding and removing entries edits the model list and
 * the cache together and marks the container changed.
 */
package ch.veltavan.ivy.database.internal;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.database.IExternalDatabaseConfiguration;
import ch.veltavan.ivy.database.IExternalDatabaseConfigurationContainer;
import ch.veltavan.ivy.database.IExternalDatabaseDefaultConfiguration;
import ch.veltavan.ivy.database.internal.model.DatabaseConfig;
import ch.veltavan.ivy.database.internal.model.Databaseconfigs;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Implementation of {@link IExternalDatabaseConfigurationContainer}
 * Contains XML marshalled {@link ch.veltavan.ivy.database.internal.model.Databaseconfigs} data and keeps it up to date.
 */
public class ExternalDatabaseConfigurationContainer extends AbstractSavableResourceDataModel implements IExternalDatabaseConfigurationContainer
{
  /**
   * When this exact declaration appears in a file that failed to load, it is removed and the file
   * is rewritten before the retry.
   */
  private static final String OLD_DOC_TYPE = "<!DOCTYPE databaseconfigs PUBLIC \"ch.veltavan.ivy.databaseconfigs\" \"databaseconfigs.dtd\">";

  private Databaseconfigs data;
  /**
   * Caching returns the same wrapper on every lookup, so its unsaved property map lives on between
   * calls. load() clears it.
   */
  private Map<DatabaseConfig, IExternalDatabaseDefaultConfiguration> configurations = new HashMap<DatabaseConfig, IExternalDatabaseDefaultConfiguration>();

  public ExternalDatabaseConfigurationContainer(IDataModelStorage storage, ExternalDatabaseConfigurationManager manager)
  {
    super(storage, manager);
    // The model is empty until a refresh loads the stored file.
    data = manager.getObjectFactory().createDatabaseconfigs();
  }
  
  public Set<IExternalDatabaseDefaultConfiguration> getExternalDatabaseConfigurations()
  {
    // Building the set also fills the cache for every entry, which load() relies on so that doSave
    // and find see all entries.
    Set<IExternalDatabaseDefaultConfiguration> configs = new HashSet<IExternalDatabaseDefaultConfiguration>(data.getDatabaseConfigs().size());
    for (DatabaseConfig config : data.getDatabaseConfigs())
    {
      configs.add(getExternalDatabaseDefaultConfiguration(config));
    }
    return configs;
  }

  private IExternalDatabaseDefaultConfiguration getExternalDatabaseDefaultConfiguration(
          DatabaseConfig configData)
  {
    // Builds a wrapper only on the first lookup of an entry; later calls return the cached one.
    IExternalDatabaseDefaultConfiguration config = configurations.get(configData);
    if (config == null)
    {
      config = new ExternalDatabaseDefaultConfiguration(this, configData);
      for (DatabaseConfig envConfig : configData.getEnvironmentConfigs())
      {
        // Environment configurations are keyed by environment name, and each receives the default
        // configuration as its parent.
        config.getEnvironmentConfigurations().put(envConfig.getEnvironment(), getExternalDatabaseConfiguration(config, envConfig));
      }
      configurations.put(configData, config);
      return config;
    }
    return config;
  }
  
  private IExternalDatabaseConfiguration getExternalDatabaseConfiguration(IExternalDatabaseDefaultConfiguration defaultConfiguration,
          DatabaseConfig configData)
  {
    IExternalDatabaseConfiguration config = new ExternalDatabaseConfiguration(this, defaultConfiguration, configData);
    return config; 
  }
  
  @Override
  public void setChanged(Object source)
  {
    super.setChanged(source);
  }

  /**
   * Example: a first load fails. If the file holds the old DOCTYPE it is rewritten and loaded
   * again; if that fails, the new exception replaces the first. If the DOCTYPE is absent, or the
   * rewrite fails, the first exception is wrapped.
   */
  protected void doRefresh() throws ResourceDataModelException
  {
    try
    {
      load();
    }
    catch (Exception ex)
    {
      if (tryToConvertOldFileFormat())
      {
        try
        {
          load();
          return;
        }
        catch (Exception retryFailure)
        {
          ex = retryFailure;
        }
      }
      throw new ResourceDataModelException("Cannot read database configurations file", ex);
    }
  }

  private boolean tryToConvertOldFileFormat()
  {
    InputStream is = null;
    InputStream bais = null;
    try
    {
      is = getStorage().getContents();
      // Reads the whole file as UTF-8 text, then writes the edited text back to storage.
      String content = IOUtils.toString(is, "UTF-8");
      if (content.indexOf(OLD_DOC_TYPE) >= 0)
      {
        content = content.replace(OLD_DOC_TYPE, "");
        bais = new ByteArrayInputStream(content.getBytes("UTF-8"));
        getStorage().setContents(bais, null);
        return true;
      }
    }
    catch (Exception ex)
    {
      // Any read or write error counts as "not converted", so doRefresh reports the original load
      // failure.
      return false;
    }
    finally
    {
      IOUtils.closeQuietly(is);
      IOUtils.closeQuietly(bais);
    }
    return false;
  }
  
  private void load() throws Exception
  {
    try (InputStream is = getStorage().getContents())
    {
      // Replaces the model completely; wrappers built before this point, and their unsaved edits,
      // are dropped with the cache clear below.
      data = (Databaseconfigs)getManager().marshaller.load(is);
      configurations.clear();
      getExternalDatabaseConfigurations();
    }
  }
  
  ExternalDatabaseConfigurationManager getManager()
  {
    return (ExternalDatabaseConfigurationManager)getProvider();
  }

  protected void doSave(IProgressMonitor monitor) throws ResourceDataModelException
  {
    OutputStream os = null;
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    try
    {
      // Each cached wrapper first writes its in-memory state into the model, or the marshalled
      // file would keep the old URL, driver, user and password.
      for (IExternalDatabaseDefaultConfiguration config : configurations.values())
      {
        ((ExternalDatabaseDefaultConfiguration)config).save();
      }
      
      os = getStorage().getContentOutputStream(monitor);
      getManager().marshaller.save(data,os);
    }
    catch (Exception ex)
    {
      throw new ResourceDataModelException("Cannot save database configurations", ex);
    }
    finally
    {
      IOUtils.closeQuietly(os);
    }
  }

  /**
   * @see IExternalDatabaseConfigurationContainer#addExternalDatabaseConfiguration(java.lang.String)
   */
  public IExternalDatabaseDefaultConfiguration addExternalDatabaseConfiguration(String userFriendlyName)
  {
    assert userFriendlyName != null : "Parameter userFriendlyName must not be null";
    
    // Duplicate names are not rejected; the new entry is appended to the model and wrapped right
    // away.
    DatabaseConfig config = getManager().getObjectFactory().createDatabaseConfig();
    config.setName(userFriendlyName);
    this.data.getDatabaseConfigs().add(config);
    setChanged(this);
    return getExternalDatabaseDefaultConfiguration(config);
  }

  /**
   * @see IExternalDatabaseConfigurationContainer#removeExternalDatabaseConfiguration(IExternalDatabaseDefaultConfiguration)
   */
  public void removeExternalDatabaseConfiguration(IExternalDatabaseDefaultConfiguration configuration)
  {
    // Searches the model list by identity; a configuration not found in this container is ignored
    // without marking any change.
    Iterator iterator = this.data.getDatabaseConfigs().iterator();
    do
    {
      if (!iterator.hasNext())
      {
        return;
      }
    } 
    while (iterator.next() != ((ExternalDatabaseConfiguration)configuration).getData());
    DatabaseConfig config = ((ExternalDatabaseConfiguration)configuration).getData();
    data.getDatabaseConfigs().remove(config);
    // The cache entry is removed together with the model entry, so doSave no longer saves it and
    // find no longer returns it.
    this.configurations.remove(config);
    this.setChanged(this);
  }

  @Override
  public IExternalDatabaseDefaultConfiguration findExternalDatabaseConfiguration(String userFriendlyName)
  {
    // Searches only cached wrappers. When several share a name, which one is returned depends on
    // the map's iteration order.
    for (IExternalDatabaseDefaultConfiguration configuration : configurations.values())
    {
      if (configuration.getUserFriendlyName().equals(userFriendlyName))
      {
        return configuration;
      }
    }
    return null;
  }
  
}
