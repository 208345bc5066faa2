/*
 * Converts an incoming YAML stream to the latest schema and returns the result as a new stream.
 * The file name given at construction decides, through YamlMigrator.supports, whether migration
 * applies, and unsupported files pass through unchanged. Supported content is parsed with
 * comments, migrated, and serialized into memory.
 */
package ch.veltavan.ivy.configuration.yaml.impl;

import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.configuration.yaml.historic.YamlMigrator;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlParser;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import org.apache.commons.lang3.StringUtils;
import org.yaml.snakeyaml.nodes.Node;

public class YamlSourceMigrator {

  private final YamlFile fileName;

  public YamlSourceMigrator(String fileName) {
    this.fileName = parse(fileName);
  }

  public static YamlFile parse(String fileName) {
    if (fileName == null) {
      return null;
    }
    var url = fileName.contains(":/");
    if (url) {
      return new YamlFile(StringUtils.substringAfterLast(fileName, "/"));
    }
    return new YamlFile(Path.of(fileName).getFileName().toString());
  }

  public InputStream migrate(InputStream is) {
    if (!YamlMigrator.supports(fileName)) {
      return is;
    }
    var node = loadYaml(is);
    // An empty document comes back as an empty stream instead of being passed to the migrator.
    if (node == null) {
      // empty document: nothing to migrate
      return new ByteArrayInputStream("".getBytes());
    }
    // The migrator works on a YamlDoc wrapping node, and writeYaml then serializes that same node.
    YamlMigrator migrator = new YamlMigrator(new YamlDoc(node), fileName);
    migrator.migrateToLatest();
    return writeYaml(node);
  }

  private Node loadYaml(InputStream is) {
    return new YamlParser().emitComments(true).parseDoc(is);
  }

  private InputStream writeYaml(Node yaml) {
    try (var out = new ByteArrayOutputStream()) {
      new YamlWriter().serialize(yaml, out);
      return new ByteArrayInputStream(out.toByteArray());
    }
    catch (IOException ex) {
      throw new RuntimeException("Failed to write Yaml for " + yaml);
    }
  }

}
