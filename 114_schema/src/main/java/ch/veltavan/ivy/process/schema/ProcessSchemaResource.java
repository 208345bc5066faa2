package ch.veltavan.ivy.process.schema;

import ch.veltavan.ivy.json.history.JsonSchemaRef;
import ch.veltavan.ivy.json.history.Resource;

import java.net.URL;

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
}
