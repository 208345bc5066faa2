/*
 * Maps schemas to Java types the way TypeParser does. The exception is a native schema that
 * resolves to byte[], which becomes java.io.File, so binary form fields are typed as file uploads.
 */
package ch.veltavan.ivy.rest.client.config.internal.openapi.oas3;

import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;

import io.swagger.v3.oas.models.media.Schema;

import java.io.File;

class FormTypeParser extends TypeParser {

  private static QualifiedType BYTE_ARRAY = new QualifiedType(byte[].class.getName());
  private static QualifiedType JAVA_FILE = new QualifiedType(File.class.getName());

  public FormTypeParser(String clientNs) {
    super(clientNs);
  }

  @Override
  protected QualifiedType nativeToType(Schema<?> schema) {
    var type = super.nativeToType(schema);
    // binary form entries are uploaded as files
    if (type.equals(BYTE_ARRAY)) {
      type = JAVA_FILE;
    }
    return type;
  }

}
