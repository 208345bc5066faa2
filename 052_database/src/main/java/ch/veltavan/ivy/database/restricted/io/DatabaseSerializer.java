/*
 * Converts Databaseconfigs to YAML text and back. Writing builds a root map under the Databases
 * key and stamps the latest schema version for DB_YAML. It then appends one entry per
 * configuration through DbYamlWriter and serialises the node tree. Reading parses the text and
 * passes the document to DbYamlReader. Null content, or content that parses to no root node,
 * yields an empty Databaseconfigs.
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

public class DatabaseSerializer
{
  public static final YamlFile DB_YAML = YamlFile.APP.addSub("databases.json");

  public static String serializer(Databaseconfigs configs) throws IOException
  {
    var root = MapBuilder.createRoot(Key.DBS, null);
    // Writes the latest schema version marker for DB_YAML into the root before any entries are
    // appended.
    new YamlSchema(root, DB_YAML).writeLatestVersion();

    var doc = new YamlDoc(root);
    for (var config : configs.databaseConfigs)
    {
      // append rejects a null or empty name, so each configuration needs a name to be written.
      var writer = DbYamlWriter.append(doc, config.name);
      writer.setURL(config.getUrl());
      writer.setDriver(config.getDriver());
      writer.setUser(config.getUser());
      writer.setPassword(config.getPasswordEncrypted());
      writer.setMaxConnections(config.getMaxConnections());
      writer.setIcon(config.getIcon());
      // A LinkedHashMap keeps properties in list order; a repeated name keeps its first position
      // but takes the later value.
      Map<String, String> test = new LinkedHashMap<>();
      for (var prop : config.getProperties())
      {
        test.put(prop.name, prop.value);
      }
      writer.writeProperties(test);
    }

    return new YamlWriter().serialize(doc.root);
  }

  public static Databaseconfigs deserialize(String content)
  {
    if (content == null)
    {
      return new Databaseconfigs();
    }
    Node root = new YamlParser().parseDoc2(content);
    // A null root is handled like null content instead of being passed to the reader.
    if (root == null)
    {
      return new Databaseconfigs();
    }
    var doc = new YamlDoc(root);
    return DbYamlReader.read(doc);
  }

  /**
   * Key names shared by the reader and writer, matching the DatabasesSchema field names.
   */
  public interface Key
  {
    String DBS = "Databases";
    String URL = "Url";
    String DRIVER = "Driver";
    String USER_NAME = "UserName";
    String PASSWORD = "Password";
    String MAX_CONNECTIONS = "MaxConnections";
    String PROPERTIES = "Properties";
    String ICON = "Icon";
  }
}
