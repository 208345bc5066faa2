/*
 * Lets the JSON resource I/O pipeline handle YAML configuration resources under config/.
 * resourceName claims matching names and returns a YamlIO bound to the matching YamlFile. YamlIO
 * parses the stream into a node tree held in its field, serializes that same tree back, and wraps
 * it in a YamlMigrator. ConfigYamlMigrator adapts that migrator to the JSON migrator contract by
 * translating between YamlVersion and JsonVersion. read must run before migrator or write, because
 * both use the parsed node.
 */
package ch.veltavan.ivy.configuration.yaml.impl;

import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.configuration.yaml.historic.YamlMigrator;
import ch.veltavan.ivy.configuration.yaml.historic.YamlVersion;
import ch.veltavan.ivy.json.history.JsonResourceMigrator;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.json.io.JsonResourceIOFactory;
import ch.veltavan.ivy.json.io.ResourceIO;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlParser;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;

public class ConfigYamlResourceIOFactory implements JsonResourceIOFactory {

  @Override
  public Optional<ResourceIO> resourceName(String resource) {
    if (resource.startsWith("config/") && resource.endsWith(".yaml")) {
      var name = StringUtils.substringAfterLast(resource, "/");
      // For config/sub/app.yaml, the name is app.yaml, which is passed to CONFIG.addSub as
      // app.json.
      var yamlName = YamlFile.CONFIG.addSub(name.replace(".yaml", ".json"));
      return Optional.of(new YamlIO(yamlName));
    }
    return Optional.empty();
  }

  private static class YamlIO implements ResourceIO {

    private final YamlFile yamlFile;
    /**
     * Null until read succeeds; write and migrator both depend on it.
     */
    private Node yaml;

    private YamlIO(YamlFile yamlFile) {
      this.yamlFile = yamlFile;
    }

    @Override
    public void read(InputStream json) {
      // Comments are kept in the tree so they can be written back. A stream with no root node
      // yields null and is rejected.
      yaml = new YamlParser().emitComments(true).parseDoc(json);
      if (yaml == null) {
        throw new IllegalStateException("YAML document is empty or has no root node in "+yamlFile);
      }
    }

    @Override
    public void write(OutputStream out) {
      try {
        new YamlWriter().serialize(yaml, out);
      } catch (IOException ex) {
        throw new RuntimeException("Failed to write Yaml for " + yaml);
      }
    }

    @Override
    public JsonResourceMigrator migrator() {
      // The migrator works on a YamlDoc built around the same parsed node that write serializes.
      return new ConfigYamlMigrator(new YamlMigrator(this.doc(), this.yamlFile));
    }

    private YamlDoc doc() {
      // A mapping root is wrapped directly, and any other root type goes through forRoot.
      if (yaml instanceof MappingNode root) {
        return new YamlDoc(root);
      }
      return YamlDoc.forRoot(yaml, null);
    }
  }

  private static class ConfigYamlMigrator implements JsonResourceMigrator {

    private final YamlMigrator yamlMigrator;

    public ConfigYamlMigrator(YamlMigrator yamlMigrator) {
      this.yamlMigrator = yamlMigrator;
    }

    @Override
    public JsonVersion readVersion() {
      // A document without a parsed version is reported as 0.0.0.
      return Optional.ofNullable(yamlMigrator.getParsedVersion()).orElse(new YamlVersion("0.0.0")).json();

    }

    @Override
    public boolean migrateToLatest() {
      // Returns false without running conversions when the document is current, and true after
      // migrating.
      if (yamlMigrator.isUpToDate()) {
        return false;
      }
      yamlMigrator.migrateToLatest();
      return true;
    }

    @Override
    public boolean migrateTo(JsonVersion target) {
      return yamlMigrator.migrateTo(new YamlVersion(target.value(), target.qualifier()));
    }

  }
}
