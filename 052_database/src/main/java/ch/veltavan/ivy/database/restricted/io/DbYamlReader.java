/*
 * Builds Databaseconfigs from a parsed YAML document, with one DatabaseConfig per entry of the
 * Databases map. The static read walks the entries and creates a short-lived reader for each. Each
 * reader fills its own DatabaseConfig, first from the scalar children and then from the Properties
 * submap. A reader instance serves one entry only, since it owns the single config it returns.
 */
package ch.veltavan.ivy.database.restricted.io;

import ch.veltavan.ivy.database.internal.model.DatabaseConfig;
import ch.veltavan.ivy.database.internal.model.Databaseconfigs;
import ch.veltavan.ivy.database.internal.model.Property;
import ch.veltavan.ivy.yaml.restricted.node.RelativeMap;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.Map;
import java.util.stream.Collectors;

import org.yaml.snakeyaml.nodes.NodeTuple;

public class DbYamlReader
{

  private final DatabaseConfig db = new DatabaseConfig();
  private final RelativeMap map;

  static Databaseconfigs read(YamlDoc doc)
  {
    Databaseconfigs configs = new Databaseconfigs();
    var clients = doc.findMap(DatabaseSerializer.Key.DBS);
    // A document without a Databases map gives an empty result rather than an error.
    if (clients.isEmpty())
    {
      return configs;
    }

    var map = clients.get();
    // Entries are added in the order the map yields them.
    for (var tuple : map.getValue())
    {
      configs.getDatabaseConfigs().add(new DbYamlReader(tuple).read());
    }
    return configs;
  }

  private DbYamlReader(NodeTuple tuple)
  {
    this.map = new RelativeMap(tuple);
  }

  private DatabaseConfig read()
  {
    readMain();
    readProperties();

    return db;
  }

  private void readMain()
  {
    // The entry key becomes the configuration name.
    db.setName(map.getName());
    map.getChild(DatabaseSerializer.Key.ICON, db::setIcon);
    map.getChild(DatabaseSerializer.Key.URL, db::setUrl);
    map.getChild(DatabaseSerializer.Key.DRIVER, db::setDriver);
    map.getChild(DatabaseSerializer.Key.USER_NAME, db::setUser);
    map.getChild(DatabaseSerializer.Key.PASSWORD, db::setPassword);
    // For example "20" sets 20, while "twenty" raises NumberFormatException, which is caught, so
    // max connections stays unchanged.
    map.getChild(DatabaseSerializer.Key.MAX_CONNECTIONS, rawCon -> {
      try
      {
        db.setMaxConnections(Integer.parseInt(rawCon));
      }
      catch (NumberFormatException ex)
      {
        // non-numeric values are ignored
      }
    });
  }

  private void readProperties()
  {
    // A missing Properties map becomes an empty map, so nothing is added; otherwise each raw child
    // key/value pair becomes one Property.
    var props = map.findChildMap(DatabaseSerializer.Key.PROPERTIES)
            .map(RelativeMap::getRawChildren)
            .orElse(Map.of())
            .entrySet().stream()
            .map(entry -> new Property(entry.getKey(), entry.getValue()))
            .collect(Collectors.toList());
    // Appended to the list the config already holds rather than replacing it.
    db.getProperties().addAll(props);
  }

}
