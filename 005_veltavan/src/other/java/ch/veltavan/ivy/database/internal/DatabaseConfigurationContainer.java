/*
 * Holds the parsed database configuration file of a project together with a cache of one wrapper
 * per stored entry. Loading reads the stream as UTF-8 text, deserializes it and rebuilds the
 * cache; setData rebuilds it the same way. Writing first lets every cached wrapper copy its edits
 * into the data model and then serializes the whole model. Adding and removing entries change the
 * data list and the cache together and mark the container changed.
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
import java.util.List;
import java.util.Map;

public class DatabaseConfigurationContainer extends AbstractSavableResourceDataModel implements IDatabaseConfigurationContainer {

  private Databaseconfigs data;
  /**
   * Caches the wrapper for each entry so repeated lookups return the same object and keep its
   * unsaved edits.
   */
  private final Map<DatabaseConfig, IDatabaseDefaultConfiguration> configurations = new HashMap<>();

  public DatabaseConfigurationContainer(IDataModelStorage storage, DatabaseConfigurationManager manager) {
    super(storage, manager);
    this.data = new Databaseconfigs();
  }

  @Override
  public Databaseconfigs getData() {
    return this.data;
  }

  @Override
  public void setData(Databaseconfigs configs) {
    this.data = configs;
    reloadConfig();
  }

  @Override
  public List<IDatabaseDefaultConfiguration> getExternalDatabaseConfigurations() {
    // Wrappers are created lazily for entries not yet in the cache, in the order of the stored
    // list.
    return data.getDatabaseConfigs().stream()
            .map(this::getExternalDatabaseDefaultConfiguration)
            .toList();
  }

  private IDatabaseDefaultConfiguration getExternalDatabaseDefaultConfiguration(DatabaseConfig configData) {
    return configurations.computeIfAbsent(configData, config -> new DatabaseDefaultConfiguration(this, config));
  }

  @Override
  public void load(InputStream in) throws IOException, ResourceDataModelException {
    this.data = DatabaseSerializer.deserialize(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    reloadConfig();
  }

  private void reloadConfig() {
    // Clearing and refilling ties the cache to the new data; wrappers created before this are no
    // longer the ones written back.
    configurations.clear();
    getExternalDatabaseConfigurations();
  }

  DatabaseConfigurationManager getManager() {
    return ((DatabaseConfigurationManager) getProvider());
  }

  @Override
  public void write(OutputStream out) throws IOException, ResourceDataModelException {
    // save database configurations
    for (var config : configurations.values()) {
      ((DatabaseDefaultConfiguration) config).save();
    }
    out.write(DatabaseSerializer.serializer(data).getBytes(StandardCharsets.UTF_8));
  }

  @Override
  public IDatabaseDefaultConfiguration addExternalDatabaseConfiguration(String key) {
    DatabaseConfig config = new DatabaseConfig();
    config.setKey(key);
    // The display name starts out equal to the key.
    config.setName(key);
    data.getDatabaseConfigs().add(config);

    setChanged(this);
    return getExternalDatabaseDefaultConfiguration(config);
  }

  @Override
  public void removeExternalDatabaseConfiguration(IDatabaseDefaultConfiguration configuration) {
    for (DatabaseConfig config : data.getDatabaseConfigs()) {
      if (config == ((DatabaseConfiguration) configuration).getData()) {
        data.getDatabaseConfigs().remove(config);
        configurations.remove(config);
        setChanged(this);
        break;
      }
    }
  }

  @Override
  public IDatabaseDefaultConfiguration findExternalDatabaseConfiguration(String key) {
    // Searches only cached wrappers with an exact, case-sensitive match; returns null when none
    // matches.
    return configurations.values().stream()
            .filter(config -> config.getKey().equals(key))
            .findAny().orElse(null);
  }
}
