/*
 * Builds a Databaseconfigs model from a parsed YAML document. The static read finds the Databases
 * map and creates a one-use reader for each key/value pair in it. Each reader fills a fresh
 * DatabaseConfig, scalar fields first and then the Properties map. A document without Databases
 * yields an empty model.
 */
package ch.veltavan.ivy.database.restricted.io;

import ch.veltavan.ivy.database.internal.model.DatabaseConfig;
import ch.veltavan.ivy.database.internal.model.Databaseconfigs;
import ch.veltavan.ivy.database.internal.model.Property;
import ch.veltavan.ivy.database.restricted.io.DatabaseSerializer.Key;
import ch.veltavan.ivy.yaml.restricted.node.RelativeMap;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.yaml.snakeyaml.nodes.NodeTuple;

public class DbYamlReader {

  /**
   * Created per reader, and there is one reader per entry, so no config object is shared between
   * entries.
   */
  private final DatabaseConfig db = new DatabaseConfig();
  private final RelativeMap map;

  static Databaseconfigs read(YamlDoc doc) {
    var configs = new Databaseconfigs();
    var clients = doc.findMap(Key.DBS);
    if (clients.isEmpty()) {
      return configs;
    }
    var map = clients.get();
    // Entries are added in document order.
    for (var tuple : map.getValue()) {
      configs.getDatabaseConfigs().add(new DbYamlReader(tuple).read());
    }
    return configs;
  }

  private DbYamlReader(NodeTuple tuple) {
    this.map = new RelativeMap(tuple);
  }

  private DatabaseConfig read() {
    readMain();
    readProperties();
    return db;
  }

  private void readMain() {
    db.setKey(map.getName());
    // Without a Name child the entry key serves as the display name. For example, an entry "crm"
    // with no Name gets the name "crm".
    String name = map.findChildValue(Key.NAME).orElseGet(map::getName);
    db.setName(name);
    map.getChild(Key.ICON, db::setIcon);
    map.getChild(Key.URL, db::setUrl);
    map.getChild(Key.DRIVER, db::setDriver);
    map.getChild(Key.USER_NAME, db::setUser);
    map.getChild(Key.PASSWORD, db::setPassword);
    // A non-numeric value such as "many" is dropped, leaving max connections at whatever
    // DatabaseConfig starts with.
    map.getChild(Key.MAX_CONNECTIONS, rawCon -> {
      try {
        db.setMaxConnections(Integer.parseInt(rawCon));
      } catch (NumberFormatException ex) {
        // ignore
      }
    });
  }

  /**
   * A missing Properties map adds nothing. Otherwise each raw child becomes a Property made of its
   * key and value.
   */
  private void readProperties() {
    List<Property> props =
            map.findChildMap(Key.PROPERTIES)
                    .map(RelativeMap::getRawChildren)
                    .orElse(Map.of())
                    .entrySet().stream()
                    .map(entry -> new Property(entry.getKey(), entry.getValue()))
                    .collect(Collectors.toList());
    db.getProperties().addAll(props);
  }

}
