/*
 * Loads JSON schema documents named by a ref path from the classpath, first through the class
 * loader of the schema collector and then through the system class loader. A failure is logged and
 * returned as null instead of being thrown.
 */
package ch.veltavan.ivy.config.schema.renderer;

import ch.veltavan.ivy.config.schema.collector.SchemaBuilder;
import ch.veltavan.log.Logger;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class ClasspathSchemaLoader implements YamlRefGenerator.RemoteLoader {

  private static final Logger LOGGER = Logger.getLogger(ClasspathSchemaLoader.class);
  private static final ObjectMapper MAPPER = new ObjectMapper();

  private final ClassLoader schemaLoader = SchemaBuilder.class.getClassLoader();

  @Override
  public JsonNode loadRef(String ref) {
    // Class loader resource names take no leading slash, and the fragment names a node inside the
    // document, so "/a/b.json#/$defs/x" loads "a/b.json".
    if (ref.startsWith("/")) {
      ref = ref.substring(1);
    }
    if (ref.contains("#")) {
      ref = StringUtils.substringBefore(ref, "#");
    }
    try (var stream = toStream(ref)) {
      return MAPPER.readTree(stream);
    } catch (IOException | IllegalArgumentException ex) {
      LOGGER.error("Failed to load schema ref " + ref, ex);
      return null;
    }
  }

  private InputStream toStream(String ref) {
    return Optional.ofNullable(schemaLoader.getResourceAsStream(ref))
      .orElseGet(() -> ClassLoader.getSystemResourceAsStream(ref));
  }
}
