/*
 * Converts user lists to and from YAML text. Writing builds a sequence of user mappings with
 * UsersYamlWriter, wraps it in a root mapping under the Users key, passes the root through
 * YamlSchema for USERS_YAML and serializes it. Reading parses the text, runs YamlMigrator on the
 * document and hands it to UsersYamlReader. The Key constants are the YAML field names both
 * directions share.
 */
package ch.veltavan.ivy.user.io.impl;

import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.configuration.yaml.historic.YamlMigrator;
import ch.veltavan.ivy.configuration.yaml.historic.YamlSchema;
import ch.veltavan.ivy.user.model.User;
import ch.veltavan.ivy.yaml.restricted.node.MapBuilder;
import ch.veltavan.ivy.yaml.restricted.node.YNode;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlParser;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlWriter;

import java.io.IOException;
import java.util.List;

import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.SequenceNode;

public class UserSerializer {

  public static final YamlFile USERS_YAML = YamlFile.CONFIG.addSub("users.json");

  public static String serialize(List<User> users) throws IOException {
    SequenceNode sequence = UsersYamlWriter.write(users);
    MappingNode root = MapBuilder.createRoot(YNode.tuple(Key.USERS, sequence), null);
    // Runs after the root is built and before it is serialized, so whatever writeLatestVersion
    // adds to the root ends up in the output text.
    new YamlSchema(root, USERS_YAML).writeLatestVersion();
    var doc = new YamlDoc(root);
    var writer = new YamlWriter();
    return writer.serialize(doc.root);
  }

  public static List<User> deserialize(String content) {
    // Null text, and a parse that yields no root node, both give an empty immutable list rather
    // than an error.
    if (content == null) {
      return List.of();
    }
    Node root = new YamlParser().parseDoc2(content);
    if (root == null) return List.of();
    YamlDoc doc = new YamlDoc(root);
    // Migration changes the document in place before reading, so UsersYamlReader only deals with
    // what migrateToLatest leaves.
    new YamlMigrator(doc, USERS_YAML).migrateToLatest();
    return UsersYamlReader.read(doc);
  }

  /**
   * Field names used in the YAML; ProjectUsers also uses USERS as its JSON property name.
   */
  public interface Key {
    String USERS = "Users";
    String NAME = "Name";
    String PASSWORD = "Password";
    String FULL_NAME = "FullName";
    String MAIL = "Mail";
    String ROLES = "Roles";
    String PROPERTIES = "Properties";
  }
}
