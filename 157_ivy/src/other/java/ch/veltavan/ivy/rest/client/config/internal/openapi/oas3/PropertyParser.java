/*
 * Turns a schema's properties into a tree of RestParameter entries. For each property, the
 * TypeParser supplies the type and the schema's required list sets the required flag. The
 * SchemaRefLoader resolves the property schema so its own properties can be attached as children.
 * The visited set lives as long as the parser instance, so each resolved schema is expanded only
 * once across all calls on that instance, which ends recursion on cyclic schemas.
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
  private SchemaRefLoader schemaLoader;
  private TypeParser typeParser;
  /**
   * Shared by every parseProperties call on this instance; a fresh parser is needed to expand a
   * schema already seen.
   */
  private Set<Schema<?>> visited = new HashSet<>();

  public PropertyParser(SchemaRefLoader schemaLoader, TypeParser parser) {
    this.schemaLoader = schemaLoader;
    this.typeParser = parser;
  }
  
  List<RestParameter> parseProperties(Schema<?> complex) {
    if (complex == null || complex.getProperties() == null) {
      return Collections.emptyList();
    }
    
    List<RestParameter> entries = new ArrayList<>();
    List<String> required = requiredEntries(complex);
    for (var entry : complex.getProperties().entrySet()) {
      var property = toParameter(required, entry);
      
      Schema<?> sub = schemaLoader.load(entry.getValue());
      // A schema reached again, for example through a self-reference, is still listed but gets no
      // children.
      if (sub != null && !visited.contains(sub)) {
        visited.add(sub);
        property = property.properties(parseProperties(sub)); // recursion
      }
      entries.add(property);
    }
    return entries;
  }

  @SuppressWarnings("rawtypes")
  private RestParameter toParameter(List<String> required, Map.Entry<String, Schema> entry) {
    QualifiedType type = typeParser.toType(entry.getValue());
    return new RestParameter(entry.getKey())
        .type(type)
        .required(required.contains(entry.getKey()))
        .doc(entry.getValue().getDescription());
  }
  
  /**
   * A schema without a required list makes every property optional.
   */
  private static List<String> requiredEntries(Schema<?> form) {
    var required = form.getRequired();
    if (required == null) {
      return Collections.emptyList();
    }
    return required;
  }
}
