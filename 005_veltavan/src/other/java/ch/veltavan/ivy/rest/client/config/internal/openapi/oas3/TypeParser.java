/*
 * Maps OpenAPI schemas to QualifiedType. An array becomes java.util.List of its item type, except
 * that byte-array items map directly to the item's own type. A null schema gives EMPTY. A $ref
 * into the component schemas becomes a type in the client namespace. Every other schema goes
 * through the overridable nativeToType to JsonSchemaNativeTypeParser.
 */
package ch.veltavan.ivy.rest.client.config.internal.openapi.oas3;

import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;

import io.swagger.v3.oas.models.media.ArraySchema;
import io.swagger.v3.oas.models.media.ByteArraySchema;
import io.swagger.v3.oas.models.media.Schema;

import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class TypeParser {

  public static final String SCHEMA_REF_PREFIX = "#/components/schemas/";

  private static final Pattern SIMPLE_NAME = Pattern.compile("[a-zA-Z0-9]*");

  /**
   * This field is package-private so that PayloadParser can build its FormTypeParser on the same
   * namespace.
   */
  final String clientNs;

  public TypeParser(String clientNs) {
    this.clientNs = clientNs;
  }

  public QualifiedType toType(Schema<?> schema) {
    if (schema instanceof ArraySchema) {
      var array = (ArraySchema) schema;
      var itemType = array.getItems();
      // An array whose items are byte arrays collapses to the item type instead of a List.
      if (itemType instanceof ByteArraySchema) {
        return toType(itemType);
      }
      // Null items recurse to EMPTY, which gives a List of EMPTY.
      return new QualifiedType(List.class.getName(), toType(itemType));
    }
    if (schema == null) {
      return QualifiedType.EMPTY;
    }
    if (schema.get$ref() != null) {
      return refToType(schema.get$ref());
    }
    return nativeToType(schema);
  }

  protected QualifiedType nativeToType(Schema<?> schema) {
    return JsonSchemaNativeTypeParser.nativeToType(schema);
  }

  private QualifiedType refToType(String ref) {
    // A reference that does not start with the component-schemas prefix, such as one into another
    // file, yields EMPTY.
    if (ref.startsWith(SCHEMA_REF_PREFIX)) {
      var simpleName = StringUtils.substringAfter(ref, SCHEMA_REF_PREFIX);
      StringBuilder name = toCamelCase(simpleName);
      return qualify(name.toString());
    }
    return QualifiedType.EMPTY;
  }

  /**
   * The method keeps only runs of letters and digits and capitalizes each run. Example:
   * "pet-store_item" gives the runs "pet", "store" and "item", which join to "PetStoreItem". Empty
   * matches capitalize to "" and add nothing.
   */
  private static StringBuilder toCamelCase(String simpleName) {
    var matcher = SIMPLE_NAME.matcher(simpleName);
    StringBuilder name = new StringBuilder();
    while (matcher.find()) {
      String part = StringUtils.capitalize(matcher.group());
      name.append(part);
    }
    return name;
  }

  private QualifiedType qualify(String simpleName) {
    return new QualifiedType(clientNs, simpleName);
  }
}
