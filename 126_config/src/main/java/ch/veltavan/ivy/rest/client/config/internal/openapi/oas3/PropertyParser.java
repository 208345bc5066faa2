/*
 * Builds a tree of RestParameter entries from an object schema's properties, marking each one as
 * required when its name is in the schema's required list. Properties whose schema is a $ref are
 * expanded through the loader. The visited set lives as long as the parser instance, so each
 * referenced schema is expanded only once, and a schema used twice gets children only at its first
 * occurrence.
 */
package ch.veltavan.ivy.rest.client.config.internal.openapi.oas3;

import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestParameter;

import io.swagger.v3.oas.models.media.Schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class PropertyParser {

  private final SchemaRefLoader schemaLoader;
  private final TypeParser typeParser;
  private final Set<Schema<?>> visited = new HashSet<>();

  public PropertyParser(SchemaRefLoader schemaLoader, TypeParser parser) {
    this.schemaLoader = schemaLoader;
    this.typeParser = parser;
  }

  List<RestParameter> parseProperties(Schema<?> complex) {
    if (complex == null || complex.getProperties() == null) {
      return Collections.emptyList();
    }
    List<RestParameter> entries = new ArrayList<>();
    var required = requiredEntries(complex);
    for (var entry : complex.getProperties().entrySet()) {
      var property = toParameter(required, entry);
      // load returns null for inline properties, so only referenced schemas get child entries.
      var sub = schemaLoader.load(entry.getValue());
      // each referenced schema is expanded once to avoid endless recursion
      if (sub != null && !visited.contains(sub)) {
        visited.add(sub);
        property = property.properties(parseProperties(sub));
      }
      entries.add(property);
    }
    return entries;
  }

  private RestParameter toParameter(List<String> required, Map.Entry<String, Schema> entry) {
    QualifiedType type = typeParser.toType(entry.getValue());
    return new RestParameter(entry.getKey())
            .type(type)
            .required(required.contains(entry.getKey()))
            .doc(entry.getValue().getDescription());
  }

  /**
   * A schema without a required list gives an empty list, so every property is then optional.
   */
  private static List<String> requiredEntries(Schema<?> form) {
    var required = form.getRequired();
    if (required == null) {
      return Collections.emptyList();
    }
    return required;
  }

}
