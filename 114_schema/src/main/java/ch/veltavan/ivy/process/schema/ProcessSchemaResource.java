package ch.veltavan.ivy.process.schema;

import ch.veltavan.ivy.json.history.JsonSchemaRef;
import ch.veltavan.ivy.json.history.Resource;

import ch.veltavan.ivy.json.history.JsonVersion;

import java.net.URL;
import java.util.Optional;

public interface ProcessSchemaResource {

  /** 
   * JSON schema reference for the latest {@link ProcessVersion}
   * @see JsonSchemaRef
   */
  public static String schemaRef() {
    return JsonSchemaRef.toRef(ProcessVersion.LATEST, new Resource(NAME));
  }

  /** 
   * JSON schema resource
   * @return the URL of the schema resource on the classpath
   */
  public static URL resource() {
    // The leading slash resolves the name from the classpath root, not this package; the result is
    // null when the resource is absent.
    return ProcessSchemaResource.class.getResource("/" + NAME);
  }

  String NAME = "process.json";

  /**
   * Reference to process.json, nested below project.json.
   */
  Ref REF = new Ref(new JsonSchemaRef(new Resource("project.json").addSub(NAME)));

  /**
   * Reads and writes the {@code $schema} reference of a process.
   */
  record Ref(JsonSchemaRef schemaRef) {

    public Optional<JsonVersion> parse(String ref) {
      return JsonSchemaRef.parse(ref);
    }

    public String toRef(JsonVersion version) {
      return schemaRef.toRef(version);
    }
  }
}
