/*
 * Converts role lists to YAML text and back. Writing builds a sequence with RolesYamlWriter, puts
 * it under the Roles key of a new root map and passes that root to YamlSchema before it is
 * serialized. Reading parses the text, runs YamlMigrator on the document and then hands it to
 * RolesYamlReader. Both directions share the ROLES_YAML descriptor and the Key names.
 */
package ch.veltavan.ivy.role.io.impl;

import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.configuration.yaml.historic.YamlMigrator;
import ch.veltavan.ivy.configuration.yaml.historic.YamlSchema;
import ch.veltavan.ivy.role.model.Role;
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

public class RolesSerializer
{
  /**
   * File descriptor shared by this serializer, the schema, the migrator and
   * RolesSchemaContributor.
   */
  public static final YamlFile ROLES_YAML = YamlFile.CONFIG.addSub("roles.json");

  public static String serialize(List<Role> roles) throws IOException
  {
    SequenceNode rolesNode = RolesYamlWriter.write(roles);
    MappingNode root = MapBuilder.createRoot(YNode.tuple(Key.ROLES, rolesNode), null);
    // YamlSchema gets the root before serializing, so whatever it adds to the root ends up in the
    // output.
    new YamlSchema(root, ROLES_YAML).writeLatestVersion();
    var doc = new YamlDoc(root);

    var writer = new YamlWriter();
    return writer.serialize(doc.root);
  }

  public interface Key
  {
    String ROLES = "Roles";
    String ID = "Id";
    String NAME = "Name";
    String PARENT = "Parent";
    String MEMBERS = "Members";
  }

  public static List<Role> deserialize(String content)
  {
    // A null input, like a parse that yields no root node below, gives an empty immutable list
    // instead of an exception.
    if (content == null)
    {
      return List.of();
    }
    Node root = new YamlParser().parseDoc2(content);
    if (root == null)
    {
      return List.of();
    }
    var doc = new YamlDoc(root);
    // Migration runs before reading, so RolesYamlReader sees the document as YamlMigrator leaves
    // it.
    new YamlMigrator(doc, ROLES_YAML).migrateToLatest();
    return RolesYamlReader.read(doc);
  }

}
