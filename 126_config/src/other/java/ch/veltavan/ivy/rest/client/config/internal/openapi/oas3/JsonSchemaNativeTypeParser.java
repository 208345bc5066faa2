/*
 * Maps a primitive OpenAPI schema to a Java class name by looking up its type and format in a
 * static table. When the exact pair is unknown, it falls back to the type alone. Composed schemas,
 * schemas without a type and unlisted types resolve to the empty type.
 */
package ch.veltavan.ivy.rest.client.config.internal.openapi.oas3;

import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;

import io.swagger.v3.oas.models.media.ComposedSchema;
import io.swagger.v3.oas.models.media.Schema;

import java.time.OffsetDateTime;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class JsonSchemaNativeTypeParser {

  /**
   * The key is the joined string "type:format", or the bare type when there is no format, for
   * example "integer:int64" or "string". Being a record, equal strings give equal keys.
   */
  private record SchemaType(String value) {
    public SchemaType(String type, String format) {
      this(join(type, format));
    }

    private static String join(String type, String format) {
      var joined = new StringBuilder(type);
      if (format != null) {
        joined.append(":").append(format);
      }
      return joined.toString();
    }
  }

  private static final Map<SchemaType, String> OAS3native = new HashMap<>();
  static {
    register(schema("string"), String.class.getName());
    register(schema("string", "date"), Date.class.getName());
    register(schema("string", "date-time"), OffsetDateTime.class.getName());
    register(schema("string", "uuid"), UUID.class.getName());
    register(schema("string", "binary"), byte[].class.getName());
    register(schema("string", "byte"), byte[].class.getName());
    register(schema("integer"), Integer.class.getName());
    register(schema("integer", "int64"), Long.class.getName());
    register(schema("integer", "int-64"), Long.class.getName());
    register(schema("boolean"), Boolean.class.getName());
    register(schema("number"), Float.class.getName());
    register(schema("number", "double"), Double.class.getName());
  }

  private static void register(SchemaType schema, String className) {
    OAS3native.put(schema, className);
  }

  static QualifiedType nativeToType(Schema<?> schema) {
    if (schema instanceof ComposedSchema) {
      return QualifiedType.EMPTY;
    }
    // Example: integer with format int32 has no entry, so the second lookup on "integer" gives
    // Integer. Likewise, number with format float falls back to Float.
    var typeFormat = schema(schema.getType(), schema.getFormat());
    if (OAS3native.containsKey(typeFormat)) {
      return new QualifiedType(OAS3native.get(typeFormat));
    }
    var type = schema(schema.getType());
    if (OAS3native.containsKey(type)) {
      return new QualifiedType(OAS3native.get(type));
    }
    return QualifiedType.EMPTY;
  }

  private static SchemaType schema(String type) {
    return schema(type, null);
  }

  private static SchemaType schema(String type, String format) {
    // A missing type yields a null key, which neither map lookup matches since no null key is
    // registered.
    if (type == null) {
      return null;
    }
    return new SchemaType(type, format);
  }

}
