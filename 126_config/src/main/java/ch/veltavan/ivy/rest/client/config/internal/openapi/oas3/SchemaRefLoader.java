/*
 * Resolves schema references of the form "#/components/schemas/Name" by looking up the text after
 * that prefix, here "Name", in the schemas map. A schema without a $ref resolves to null, not to
 * itself.
 */
package ch.veltavan.ivy.rest.client.config.internal.openapi.oas3;

import io.swagger.v3.oas.models.media.Schema;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

class SchemaRefLoader {

  private final Map<String, Schema> schemas;

  SchemaRefLoader(Map<String, Schema> schemas) {
    this.schemas = schemas;
  }

  Schema<?> load(String ref) {
    var key = StringUtils.substringAfter(ref, TypeParser.SCHEMA_REF_PREFIX);
    return schemas.get(key);
  }

  Schema<?> load(Schema<?> schema) {
    if (schema == null || schema.get$ref() == null) {
      return null;
    }
    return load(schema.get$ref());
  }

}
