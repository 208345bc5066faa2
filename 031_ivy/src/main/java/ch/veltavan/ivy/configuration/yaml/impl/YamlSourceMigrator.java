/*
 * Migrates a YAML stream to the latest version in memory, choosing the migration by the file name
 * given at construction.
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

  /**
   * Only the last path segment is kept: "file:/conf/app.yaml" gives app.yaml through the scheme
   * branch, "conf/app.yaml" gives app.yaml through Path, and null stays null.
   */
  static YamlFile parse(String fileName) {
    if (fileName == null) {
      return null;
    }
    var hasScheme = fileName.contains(":/");
    if (hasScheme) {
      return new YamlFile(StringUtils.substringAfterLast(fileName, "/"));
    }
    return new YamlFile(Path.of(fileName).getFileName().toString());
  }

  public InputStream migrate(InputStream is) {
    if (!YamlMigrator.supports(fileName)) {
      // Unsupported names get the original stream back unread.
      return is;
    }

    var node = loadYaml(is);
    // A document with no root node becomes an empty stream.
    if (node == null) {
      return new ByteArrayInputStream("".getBytes());
    }
    var migrator = new YamlMigrator(new YamlDoc(node), fileName);
    // The migrator changes node in place, so node itself is serialized afterwards.
    migrator.migrateToLatest();
    return writeYaml(node);
  }

  private Node loadYaml(InputStream is) {
    // Comments are emitted so they survive the rewrite.
    return new YamlParser().emitComments(true).parseDoc(is);
  }

  private InputStream writeYaml(Node yaml) {
    try (var out = new ByteArrayOutputStream()) {
      new YamlWriter().serialize(yaml, out);
      return new ByteArrayInputStream(out.toByteArray());
    } catch (IOException ex) {
      throw new RuntimeException("Failed to write Yaml for " + yaml);
    }
  }
}
