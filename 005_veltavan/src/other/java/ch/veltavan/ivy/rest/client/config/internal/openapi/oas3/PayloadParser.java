/*
 * Turns the request bodies and responses of an OpenAPI operation into RestPayload descriptions.
 * Both public methods use find to choose a content entry whose media type SupportedMedia accepts
 * and that has a schema, and TypeParser maps that schema to a QualifiedType. Form media become a
 * RestFormPayload with one entry per schema property, parsed by a FormTypeParser. Other request
 * media become a single parameter named "param" whose properties are parsed by the TypeParser. The
 * Components are used to look up referenced request bodies and schemas.
 */
package ch.veltavan.ivy.rest.client.config.internal.openapi.oas3;

import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestFormPayload;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestParameter;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestPayload;

import io.swagger.v3.oas.models.Components;
import io.swagger.v3.oas.models.media.BinarySchema;
import io.swagger.v3.oas.models.media.Content;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.parameters.RequestBody;
import io.swagger.v3.oas.models.responses.ApiResponse;
import io.swagger.v3.oas.models.responses.ApiResponses;

import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class PayloadParser {

  private final Components components;
  private final TypeParser typeParser;
  private final FormTypeParser formTypeParser;

  public PayloadParser(TypeParser typeParser, Components components) {
    this.components = components;
    this.typeParser = typeParser;
    // The FormTypeParser is built on the same client namespace as typeParser.
    this.formTypeParser = new FormTypeParser(typeParser.clientNs);
  }

  public RestPayload parseRequestBody(RequestBody requestBody) {
    if (requestBody == null) {
      return null;
    }

    var content = requestBody.getContent();
    // A body without inline content is treated as a reference. The part after the requestBodies
    // prefix names an entry in components, and the method recurses on it, so a reference to
    // another reference also resolves. A name the map does not hold yields null and so a null
    // result.
    if (content == null) {
      var key = StringUtils.substringAfter(requestBody.get$ref(), Prefix.REQUEST_BODIES);
      return parseRequestBody(components.getRequestBodies().get(key));
    }

    // If no content entry is usable, the result is null rather than an empty payload.
    var media = find(content);
    return media
            .map(this::toInBodyPayload)
            .orElse(null);
  }

  private RestPayload toInBodyPayload(Media m) {
    var javaType = typeParser.toType(m.schema);
    if (SupportedMedia.isForm(m.type)) {
      var entries = parseEntries(m.schema, formTypeParser);
      return new RestFormPayload(javaType, m.type)
              .entries(entries);
    }

    var entries = parseEntries(m.schema, typeParser);
    var parameter = new RestParameter("param")
            .type(javaType)
            .properties(entries);
    return new RestPayload(parameter, m.type);
  }

  /**
   * A new SchemaRefLoader is made for each call over the component schemas, and the schema is
   * passed through it before its properties are parsed.
   */
  private List<RestParameter> parseEntries(Schema<?> schema, TypeParser parser) {
    var schemaLoader = new SchemaRefLoader(components.getSchemas());
    return new PropertyParser(schemaLoader, parser)
            .parseProperties(schemaLoader.load(schema));
  }

  public RestPayload parseResponses(ApiResponses responses) {
    // Entries are visited in map order. A key that parses to a known status outside 2xx is
    // skipped. A key that gives null, such as "default", is accepted. The first accepted response
    // decides the result, even when it has no usable media. Example: with "404" then "200", 404 is
    // skipped and 200 is used. With "default" first, default wins over a later "200".
    for (Map.Entry<String, ApiResponse> entry : responses.entrySet()) {
      var statusCode = toStatus(entry.getKey());
      if (statusCode != null && statusCode.getFamily() != Response.Status.Family.SUCCESSFUL) {
        continue;
      }
      var response = entry.getValue();
      var media = find(response.getContent());
      return media
              .map(this::toResponsePayload)
              .orElse(null);
    }
    return null;
  }

  private RestPayload toResponsePayload(Media m) {
    var javaType = typeParser.toType(m.schema);
    return new RestPayload(javaType)
            .media(m.type);
  }

  /**
   * Integer.parseInt throws for keys such as "default" or "2XX", and fromStatusCode returns null
   * for unknown codes, so both cases end as null.
   */
  private static Response.Status toStatus(String statusRaw) {
    try {
      return Response.Status.fromStatusCode(Integer.parseInt(statusRaw));
    } catch (Exception ex) {
      return null;
    }
  }

  private Optional<Media> find(Content content) {
    if (content == null) {
      return Optional.empty();
    }

    // The first entry in the content's iteration order that is both supported and has a schema
    // wins.
    for (var entry : content.entrySet()) {
      var media = entry.getKey();
      var compatible = SupportedMedia.isSupported(media);
      if (!compatible) {
        continue;
      }

      @SuppressWarnings("rawtypes")
      var schema = entry.getValue().getSchema();
      // A binary media type without a schema gets a BinarySchema, so "application/octet-stream"
      // with no schema still yields a payload. Other schemaless entries are skipped and the search
      // goes on.
      if (schema == null && SupportedMedia.isBinary(media)) {
        schema = new BinarySchema();
      }
      if (schema != null) {
        return Optional.of(new Media(media, schema));
      }
    }
    return Optional.empty();
  }

  private interface Prefix {
    String REQUEST_BODIES = "#/components/requestBodies/";
  }

  /**
   * Pairs the media type string exactly as written in the spec, parameters included, with its
   * schema.
   */
  private static class Media {

    private final String type;
    private final Schema<?> schema;

    private Media(String type, Schema<?> schema) {
      this.type = type;
      this.schema = schema;
    }

  }
}
