/*
 * Maps an OpenAPI 3 schema's type and optional format to the fully qualified name of a Java class,
 * returned as a QualifiedType. The static block fills a lookup table once, keyed by SchemaType
 * values built from "type" or "type:format". nativeToType tries the exact type-and-format key
 * first and then the bare type. It returns QualifiedType.EMPTY for composed schemas, for schemas
 * with no type, and for types that are not registered.
 */
package ch.veltavan.ivy.rest.client.config.internal.openapi.oas3;

import ch.veltavan.ivy.model.SimpleValueObject;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;

import io.swagger.v3.oas.models.media.ComposedSchema;
import io.swagger.v3.oas.models.media.Schema;

import java.time.OffsetDateTime;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Map JSON schema types to supported Ivy native types
 */
class JsonSchemaNativeTypeParser {
  /**
   * Format-specific keys sit beside bare-type keys, so "integer" and "integer:int64" resolve to
   * different classes.
   */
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
  
  /**
   * For example, type "integer" with format "int32" builds "integer:int32", which is not
   * registered, so the fallback to "integer" yields Integer. A null type builds a null key, and
   * HashMap.containsKey(null) is false, so the result is EMPTY.
   */
  static QualifiedType nativeToType(Schema<?> schema) {
    // A composed schema (allOf, oneOf, anyOf) is not reduced to one native type, so it is returned
    // as empty before any lookup.
    if (schema instanceof ComposedSchema) {
      return QualifiedType.EMPTY;
    }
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
  
  /**
   * Returning null for a null type keeps the lookup from building a key such as "null:format".
   */
  private static SchemaType schema(String type, String format) {
    if (type == null) {
      return null;
    }
    return new SchemaType(type, format);
  }
  
  private static class SchemaType extends SimpleValueObject<String> {

    public SchemaType(String type, String format) {
      super(join(type, format));
    }
    
    private static String join(String type, String format) {
      // Builds "type:format", for example "string:date-time", or just the type when the format is
      // null.
      var joined = new StringBuilder(type);
      if (format != null) {
        joined.append(":").append(format);
      }
      return joined.toString();
    }
  }
}
