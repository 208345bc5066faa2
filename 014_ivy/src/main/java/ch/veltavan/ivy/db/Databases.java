/*
 * Reads and writes the application's database configurations stored under the "Databases" config
 * section. all() builds one Database per entry that has a Url, then adds the system database taken
 * from the global injector. Property isDefault flags come from matching released project data
 * models. set writes one entry with an encrypted password, remove resets an entry, and
 * getInDeclaringPmvContext runs code inside the declaring process model version, or directly when
 * no version declares the database.
 */
package ch.veltavan.ivy.db;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.config.AppConfigEntity;
import ch.veltavan.ivy.application.config.Config;
import ch.veltavan.ivy.application.restricted.IApplicationInternal;
import ch.veltavan.ivy.application.restricted.di.ProcessModelVersionContext;
import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.PasswordEncrypter;
import ch.veltavan.ivy.configuration.yaml.IConfigurationIO;
import ch.veltavan.ivy.database.IDatabaseConfiguration;
import ch.veltavan.ivy.database.IDatabaseConfigurationManager;
import ch.veltavan.ivy.database.IDatabaseProperty;
import ch.veltavan.ivy.database.IProjectDatabaseConfigurationManager;
import ch.veltavan.ivy.database.restricted.io.DbYamlWriter;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.yaml.restricted.node.NodeKey;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class Databases
{
  private final Config config;
  private final IApplication app;

  private Databases(IApplication app, Config config)
  {
    this.app = app;
    this.config = config;
  }

  public static Databases of(IApplication app)
  {
    var config = Config.of(app);
    return new Databases(app, config);
  }

  public List<Database> all()
  {
    // Only entries with a Url value are listed.
    var all = config.names("Databases", "Url").stream()
      .map(this::toDatabase)
      .collect(Collectors.toList());
    // The system database is appended last and is present even when no entries are configured, so
    // find also returns it under "IvySystemDatabase".
    all.add(createSystemDbConfig());
    return all;
  }

  private Database createSystemDbConfig()
  {
    var connection = DiCore.getGlobalInjector()
            .getInstance(DatabaseConnectionConfiguration.class, "ch.veltavan.db.jdbc.SystemDatabaseConnectionConfiguration");
    return Database.create("IvySystemDatabase")
            .maxConnections(50)
            .config(connection)
            .toDatabase();
  }

  private Database toDatabase(String name)
  {
    var entity = new AppConfigEntity("Databases", name, config, "Url");
    var builder = Database.create(name)
      .url(entity.getValue("Url"))
      .driver(entity.getValue("Driver"))
      .user(entity.getValue("UserName"))
      .password(entity.getValue("Password"))
      .maxConnections(entity.getValue("MaxConnections"));

    var databaseRdm = findDatabaseRdm(name);
    // Names of the additional properties from the matching data model, lowercased for
    // case-insensitive lookup. The list is empty when no released version declares this database.
    var rdmProperties = databaseRdm.stream()
    .flatMap(rdm -> rdm.getAdditionalProperties().stream())
    .map(IDatabaseProperty::getName)
    .map(String::toLowerCase)
    .toList();
    var propsList = entity.properties("Properties")
        .map(property -> new DatabaseProperty(property.name(), property.value(), rdmProperties.contains(property.name().toLowerCase())))
        .collect(Collectors.toList());
    builder.properties(propsList);
    return builder.toDatabase();
  }

  private Optional<IDatabaseConfiguration> findDatabaseRdm(String id)
  {
    var manager = IDatabaseConfigurationManager.instance();
    // Only released process model versions are searched. Versions whose data model fails to load
    // are skipped, and findAny may return any match if several projects declare the same id.
    return app.getProcessModels().stream()
      .map(IProcessModel::getReleasedProcessModelVersion)
      .filter(Objects::nonNull)
      .map(pmv -> {
        try
        {
          return manager.getProjectDataModelFor(pmv);
        }
        catch (ResourceDataModelException ex)
        {
          return null;
        }
      })
      .filter(Objects::nonNull)
      .map(rest -> rest.findExternalDatabaseConfiguration(id, false))
      .filter(Objects::nonNull)
      .findAny();
  }

  public <T> T getInDeclaringPmvContext(String id, Supplier<T> supplier)
  {
    return findDatabaseRdm(id)
            .map(IDatabaseConfiguration::getExternalDatabaseConfigurationContainer)
            .map(IResourceDataModel::project)
            .map(IProcessModelVersion::of)
            .map(pmv -> new ProcessModelVersionContext(pmv).getInContext(supplier))
            .orElseGet(supplier);
  }
  
  public void set(Database database)
  {
    IConfigurationIO io = new IConfigurationIO(config, new NodeKey("Databases"));
    io.modify(doc -> writeDb(database, doc));
  }

  private void writeDb(Database database, YamlDoc doc)
  {
    DbYamlWriter writer = DbYamlWriter.update(doc, database.name());
    writer.setURL(database.url());
    writer.setDriver(database.driver());
    writer.setUser(database.user());
    // The password is encrypted before it is written to the document.
    writer.setPassword(PasswordEncrypter.encrypt(database.password()));
    writer.setMaxConnections(database.maxConnections());

    var propMap = database.properties().stream()
      .collect(Collectors.toMap(DatabaseProperty::key, DatabaseProperty::value));
    writer.writeProperties(propMap);
  }

  public void remove(String name)
  {
    // The name is wrapped in single quotes inside the key path, e.g. Databases.'crm'.
    config.reset("Databases"+".'"+name+"'");
  }

  public Database find(String name)
  {
    // Rebuilds the full list, including the system database, on every call. Returns null when no
    // name matches exactly; the comparison is case-sensitive.
    return all().stream()
      .filter(db -> db.name().equals(name))
      .findAny()
      .orElse(null);
  }

  public boolean isValid(String name)
  {
    // The system database has no config entry, so it is accepted by name before the Url lookup.
    if ("IvySystemDatabase".equals(name))
    {
      return true;
    }
    // Same rule as all(): an entry counts only if its Url key is present. The cast requires app to
    // be an IApplicationInternal.
    var url = ((IApplicationInternal) app).getConfiguration().get(ConfigKey.create("Databases").append(name).append("Url"));
    return url.isPresent();
  }

}
