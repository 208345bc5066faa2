/*
 * Locates the data-class JSON schema, both as a root classpath resource and as a schema reference
 * tied to the latest data class version.
 */
package ch.veltavan.ivy.scripting.dataclass.schema;

import ch.veltavan.ivy.json.history.JsonSchemaRef;
import ch.veltavan.ivy.json.history.Resource;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassVersion;

import java.net.URL;

public interface DataClassSchemaResource {

  public static final String NAME = "data-class.json";

  public static URL resource() {
    // Class.getResource yields null when the file is not on the classpath.
    return DataClassSchemaResource.class.getResource("/" + NAME);
  }


  public static String schemaRef() {
    return JsonSchemaRef.toRef(DataClassVersion.LATEST, new Resource(NAME));
  }

}
