/*
 * Holds the stored database entries of one project config file and hands out one
 * DatabaseDefaultConfiguration wrapper per entry, cached so that repeated calls return the same
 * object. load replaces the list from the file's UTF-8 text and rebuilds the cache. write first
 * lets every cached wrapper save its connection values into its entry, then serializes the list.
 * Adding and removing keep the list and the cache in step and flag the model as changed, and
 * lookup by name searches only the cache.
 */
package ch.veltavan.ivy.database.internal;

import ch.veltavan.ivy.database.IDatabaseConfigurationContainer;
import ch.veltavan.ivy.database.IDatabaseDefaultConfiguration;
import ch.veltavan.ivy.database.internal.model.DatabaseConfig;
import ch.veltavan.ivy.database.internal.model.Databaseconfigs;
import ch.veltavan.ivy.database.restricted.io.DatabaseSerializer;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class DatabaseConfigurationContainer extends AbstractSavableResourceDataModel implements IDatabaseConfigurationContainer
{
  /**
   * Starts empty and is replaced as a whole by load.
   */
  private Databaseconfigs data;
  /**
   * Maps each stored entry to its wrapper; the wrappers hold connection edits that are not yet
   * saved into the entries.
   */
  private final Map<DatabaseConfig, IDatabaseDefaultConfiguration> configurations = new HashMap<>();

  public DatabaseConfigurationContainer(IDataModelStorage storage, DatabaseConfigurationManager provider)
  {
    super(storage, provider);
    data = new Databaseconfigs();
  }

  @Override
  public Set<IDatabaseDefaultConfiguration> getExternalDatabaseConfigurations()
  {
    // Creates and caches wrappers for entries that have none yet; wrappers with equal names
    // collapse into one set element.
    return data.getDatabaseConfigs().stream()
            .map(this::getExternalDatabaseDefaultConfiguration)
            .collect(Collectors.toSet());
  }

  private IDatabaseDefaultConfiguration getExternalDatabaseDefaultConfiguration(DatabaseConfig configData)
  {
    IDatabaseDefaultConfiguration config = configurations.get(configData);
    if (config == null)
    {
      config = new DatabaseDefaultConfiguration(this, configData);
      configurations.put(configData, config);
    }
    return config;
  }

  @Override
  public void load(InputStream in) throws IOException, ResourceDataModelException
  {
    // The whole stream is read as UTF-8 text before it is deserialized.
    data = DatabaseSerializer.deserialize(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    reloadConfig();
  }

  private void reloadConfig()
  {
    // Old wrappers refer to replaced entries, so they are dropped and one wrapper is built for
    // each new entry, which also fills the cache that findExternalDatabaseConfiguration searches.
    this.configurations.clear();
    getExternalDatabaseConfigurations();
  }

  DatabaseConfigurationManager getManager()
  {
    return (DatabaseConfigurationManager)getProvider();
  }

  @Override
  public void write(OutputStream out) throws IOException, ResourceDataModelException
  {
    // The cast holds because the cache only receives DatabaseDefaultConfiguration objects; saving
    // first moves pending connection edits into the entries that are serialized next.
    for (IDatabaseDefaultConfiguration config : configurations.values())
    {
      ((DatabaseDefaultConfiguration)config).save();
    }
    out.write(DatabaseSerializer.serializer(data).getBytes(StandardCharsets.UTF_8));
  }

  @Override
  public IDatabaseDefaultConfiguration addExternalDatabaseConfiguration(String userFriendlyName)
  {
    DatabaseConfig config = new DatabaseConfig();
    config.setName(userFriendlyName);
    data.getDatabaseConfigs().add(config);
    setChanged(this);
    return getExternalDatabaseDefaultConfiguration(config);
  }

  @Override
  public void removeExternalDatabaseConfiguration(IDatabaseDefaultConfiguration configuration)
  {
    for (DatabaseConfig config : data.getDatabaseConfigs())
    {
      // Entries are matched by identity; an unknown configuration leaves everything unchanged and
      // flags nothing.
      if (config == ((DatabaseConfiguration)configuration).getData())
      {
        data.getDatabaseConfigs().remove(config);
        // exit the loop after the item has been removed to avoid ConcurrentModificationException
        configurations.remove(config);
        setChanged(this);
        return;
      }
    }
  }

  @Override
  public IDatabaseDefaultConfiguration findExternalDatabaseConfiguration(String name)
  {
    // Returns any one match when several share the name, and null when none does.
    return configurations.values().stream().filter(config -> config.getUserFriendlyName().equals(name))
            .findAny().orElse(null);
  }

}
