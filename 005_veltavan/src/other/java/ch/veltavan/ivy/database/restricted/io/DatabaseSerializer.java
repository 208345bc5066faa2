/*
 * Converts a Databaseconfigs model to and from databases.json YAML text. Serializing builds a root
 * map under the Databases key and stamps it with the latest schema version. It then appends one
 * entry per config through DbYamlWriter and renders the tree. Deserializing parses the text and
 * hands the document to DbYamlReader. Key holds the YAML property names that the reader and writer
 * share.
 */
package ch.veltavan.ivy.database.restricted.io;

import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.configuration.yaml.historic.YamlSchema;
import ch.veltavan.ivy.database.internal.model.Databaseconfigs;
import ch.veltavan.ivy.yaml.restricted.node.MapBuilder;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlParser;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.nodes.Node;

public class DatabaseSerializer {

  /**
   * Uses the same location as DatabaseSchemaContributor, so the version written matches the
   * config-level schema.
   */
  public static final YamlFile DB_YAML = YamlFile.CONFIG.addSub("databases.json");

  public static String serializer(Databaseconfigs configs) throws IOException {
    var root = MapBuilder.createRoot(Key.DBS, null);
    new YamlSchema(root, DB_YAML).writeLatestVersion();
    var doc = new YamlDoc(root);
    for (var config : configs.databaseConfigs) {
      // Each config becomes a child of Databases named by its key. The writer skips blank fields,
      // so empty values produce no YAML lines.
      var writer = DbYamlWriter.append(doc, config.getKey());
      writer.setURL(config.getUrl());
      writer.setDriver(config.getDriver());
      writer.setUser(config.getUser());
      writer.setPassword(config.getPasswordEncrypted());
      writer.setMaxConnections(config.getMaxConnections());
      writer.setName(config.getName());
      writer.setIcon(config.getIcon());
      // A LinkedHashMap keeps properties in list order. A repeated name keeps its first position
      // but takes the last value.
      Map<String, String> test = new LinkedHashMap<>();
      for (var prop : config.getProperties()) {
        test.put(prop.name, prop.value);
      }
      writer.writeProperties(test);
    }
    return new YamlWriter().serialize(doc.root);
  }

  public static Databaseconfigs deserialize(String content) {
    // Null text and a parse that yields no root both produce an empty model instead of an error.
    if (content == null) {
      return new Databaseconfigs();
    }
    Node root = new YamlParser().parseDoc2(content);
    if (root == null) {
      return new Databaseconfigs();
    }
    var doc = new YamlDoc(root);
    return DbYamlReader.read(doc);
  }

  public interface Key {
    String DBS = "Databases";
    String URL = "Url";
    String DRIVER = "Driver";
    String USER_NAME = "UserName";
    String PASSWORD = "Password";
    String MAX_CONNECTIONS = "MaxConnections";
    String PROPERTIES = "Properties";
    String NAME = "Name";
    String ICON = "Icon";
  }
}
