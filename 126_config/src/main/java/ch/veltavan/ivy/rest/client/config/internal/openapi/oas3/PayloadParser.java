/*
 * Turns an OpenAPI 3 request body or response map into a RestPayload. It resolves a request-body
 * reference through the components and picks the first supported media type that has a schema, or
 * that can be given one because it is binary. It then converts that schema into a Java type, plus
 * the nested properties for request bodies. Form media use FormTypeParser for the entries, so
 * binary fields become files. Other media wrap the properties in a single parameter named "param".
 */
package ch.veltavan.ivy.rest.client.config.internal.openapi.oas3;

import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestFormPayload;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestParameter;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestPayload;

import io.swagger.v3.oas.models.Components;
import io.swagger.v3.oas.models.media.BinarySchema;
import io.swagger.v3.oas.models.media.Content;
import io.swagger.v3.oas.models.media.MediaType;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.parameters.RequestBody;
import io.swagger.v3.oas.models.responses.ApiResponse;
import io.swagger.v3.oas.models.responses.ApiResponses;

import java.util.List;
import java.util.Optional;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

public class PayloadParser {

  private final Components components;
  private final TypeParser typeParser;
  private final FormTypeParser formTypeParser;

  /**
   * The form parser gets the same client namespace, so referenced types in form entries resolve to
   * the same qualified names.
   */
  public PayloadParser(TypeParser typeParser, Components components) {
    this.components = components;
    this.typeParser = typeParser;
    this.formTypeParser = new FormTypeParser(typeParser.clientNs);
  }

  public RestPayload parseRequestBody(RequestBody requestBody) {
    if (requestBody == null) {
      return null;
    }
    var content = requestBody.getContent();
    if (content == null) {
      // A body without inline content is treated as a reference. For
      // "#/components/requestBodies/Pet" the key is "Pet", and the looked-up body is parsed
      // recursively, so an unknown key ends in null through the first check.
      var key = StringUtils.substringAfter(requestBody.get$ref(), Prefix.REQUEST_BODIES);
      return parseRequestBody(components.getRequestBodies().get(key));
    }
    var media = find(content);
    return media
            .map(this::toInBodyPayload)
            .orElse(null);
  }

  private RestPayload toInBodyPayload(Media m) {
    var javaType = typeParser.toType(m.schema);
    if (SupportedMedia.isForm(m.type)) {
      var entries = parseEntries(m.schema, formTypeParser);
      return new RestFormPayload(javaType, m.type).entries(entries);
    }
    var entries = parseEntries(m.schema, typeParser);
    var parameter = new RestParameter("param")
            .type(javaType)
            .properties(entries);
    return new RestPayload(parameter, m.type);
  }

  private List<RestParameter> parseEntries(Schema<?> schema, TypeParser parser) {
    var schemaLoader = new SchemaRefLoader(components.getSchemas());
    return new PropertyParser(schemaLoader, parser)
            .parseProperties(schemaLoader.load(schema));
  }

  public RestPayload parseResponses(ApiResponses responses) {
    // Takes the first success response in the map's iteration order. Keys that are not numbers,
    // such as "default" or "2XX", fail to parse, give a null status and are accepted too.
    for (var entry : responses.entrySet()) {
      var statusCode = toStatus(entry.getKey());
      if (statusCode != null && statusCode.getFamily() != Response.Status.Family.SUCCESSFUL) {
        continue;
      }
      var response = entry.getValue();
      var media = find(response.getContent());
      // Returns as soon as one response qualifies, even when it has no usable media, so later
      // responses are never examined.
      return media.map(this::toResponsePayload).orElse(null);
    }
    return null;
  }

  private RestPayload toResponsePayload(Media m) {
    var javaType = typeParser.toType(m.schema);
    return new RestPayload(javaType).media(m.type);
  }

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
    for (var media : content.keySet()) {
      var compatible = SupportedMedia.isSupported(media);
      if (!compatible) {
        continue;
      }
      Schema schema = content.get(media).getSchema();
      // Binary media such as application/octet-stream may omit the schema, so a BinarySchema is
      // put in its place and the type still resolves. Any other media without a schema is skipped.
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

  private static class Media {

    private final String type;
    private final Schema<?> schema;

    private Media(String type, Schema<?> schema) {
      this.type = type;
      this.schema = schema;
    }
  }

}
