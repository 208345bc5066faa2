/*
 * Finds the form.json schema at the classpath root and builds a reference to it for the latest
 * form version.
 */
package ch.veltavan.ivy.dialog.form.schema;

import ch.veltavan.ivy.dialog.form.io.FormVersion;
import ch.veltavan.ivy.json.history.JsonSchemaRef;
import ch.veltavan.ivy.json.history.Resource;

import java.net.URL;

public interface FormSchemaResource {

  String NAME = "form.json";
    
  static URL resource() {
    return FormSchemaResource.class.getResource("/" + NAME);
  }

  static String schemaRef() {
    return JsonSchemaRef.toRef(FormVersion.LATEST, new Resource(NAME));
  }

}
