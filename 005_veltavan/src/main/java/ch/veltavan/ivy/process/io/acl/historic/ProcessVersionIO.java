/*
 * Reads and writes the schema version of a process JSON node through its $schema field. read tries
 * the $schema reference first, then the older format detected by SchemaRefConverter, and falls
 * back to the latest version. write stores a reference whose form depends on whether the version
 * predates JsonSchemaRef.FIRST_VERSION.
 */
package ch.veltavan.ivy.process.io.acl.historic;

import ch.veltavan.ivy.json.history.JsonSchemaRef;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.json.history.JsonVersioned;
import ch.veltavan.ivy.json.history.Resource;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.historic.v111.schema.SchemaRefConverter;
import ch.veltavan.ivy.process.schema.ProcessSchemaResource;
import ch.veltavan.ivy.process.schema.ProcessVersion;

import java.util.Optional;

import com.fasterxml.jackson.databind.JsonNode;

public class ProcessVersionIO implements JsonVersioned {

  private final static JsonSchemaRef JSON_SCHEMA_REF_LTS12 = new JsonSchemaRef(new Resource("process.json"));

  private final JsonNode process;

  public ProcessVersionIO(JsonNode process) {
    this.process = process;
  }

  @Override
  public JsonNode root() {
    return this.process;
  }

  @Override
  public JsonVersion read() {
    // A null process counts as the latest version.
    if (process == null) {
      return ProcessVersion.LATEST;
    }
    return parseSchema(process.get("$schema"))
            .or(() -> SchemaRefConverter.parsePreSchemaFormat(process))
            .orElse(ProcessVersion.LATEST);
  }

  /**
   * Empty unless the value is a text node that ProcessSchemaResource.REF can parse into a version.
   */
  private static Optional<JsonVersion> parseSchema(JsonNode js) {
    return Optional.ofNullable(js)
            .filter(JsonNode::isTextual)
            .map(JsonNode::asText)
            .flatMap(ProcessSchemaResource.REF::parse);
  }

  @Override
  public void write(JsonVersion version) {
    NodeWriter.appendOrCreate(this.process).setText("$schema", toRef(version));
  }

  private String toRef(JsonVersion version) {
    // Versions before FIRST_VERSION get a reference built on the plain process.json resource; all
    // later ones use the process schema resource reference.
    if (version.isOlderThan(JsonSchemaRef.FIRST_VERSION)) {
      return JSON_SCHEMA_REF_LTS12.toRef(version);
    }
    return ProcessSchemaResource.REF.toRef(version);
  }

}
