package ch.veltavan.ivy.rest.client.config.restricted.openapi;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import io.swagger.parser.OpenAPIParser;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.media.Content;
import io.swagger.v3.oas.models.media.MediaType;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.parser.core.models.ParseOptions;
import io.swagger.v3.parser.core.models.SwaggerParseResult;

/**
 * Reads an OpenAPI specification, JSON or YAML, version 3 or a Swagger 2 one (converted to 3).
 * The parse methods return null when no model could be read from the source.
 */
public class OpenApiSpecParser
{
  /** the swagger parser's options, used by every parse of this parser */
  public final ParseOptions swaggerOpts = options();
  private boolean typeCleanup = true;

  /**
   * @param cleanup true (the default) gives each schema that names its type in the list of OpenAPI 3.1
   *        (<code>type: [string, 'null']</code>) that type as its single type, as OpenAPI 3.0 has it (and
   *        marks it nullable for 'null'), so that the type mapping and the code generator read it; false
   *        leaves the schemas as parsed
   */
  public void doTypeCleanup(boolean cleanup)
  {
    this.typeCleanup = cleanup;
  }

  public OpenAPI parse(URI specUri)
  {
    return cleanup(new OpenAPIParser().readLocation(specUri.toString(), null, swaggerOpts));
  }

  public OpenAPI parse(String specContent)
  {
    return cleanup(new OpenAPIParser().readContents(specContent, null, swaggerOpts));
  }

  public OpenAPI parse(InputStream specIn) throws IOException
  {
    return parse(new String(specIn.readAllBytes(), StandardCharsets.UTF_8));
  }

  private static ParseOptions options()
  {
    var options = new ParseOptions();
    options.setResolve(true);
    return options;
  }

  private OpenAPI cleanup(SwaggerParseResult result)
  {
    OpenAPI api = result == null ? null : result.getOpenAPI();
    if (api == null || !typeCleanup)
    {
      return api;
    }
    List<Schema<?>> schemas = new ArrayList<>();
    if (api.getComponents() != null && api.getComponents().getSchemas() != null)
    {
      api.getComponents().getSchemas().values().forEach(schemas::add);
    }
    if (api.getPaths() != null)
    {
      api.getPaths().values().stream().flatMap(path -> path.readOperations().stream()).forEach(op -> {
        if (op.getParameters() != null)
        {
          op.getParameters().forEach(param -> schemas.add(param.getSchema()));
        }
        if (op.getRequestBody() != null)
        {
          add(schemas, op.getRequestBody().getContent());
        }
        if (op.getResponses() != null)
        {
          op.getResponses().values().forEach(response -> add(schemas, response.getContent()));
        }
      });
    }
    Set<Schema<?>> visited = Collections.newSetFromMap(new IdentityHashMap<>());
    schemas.forEach(schema -> cleanupType(schema, visited));
    return api;
  }

  private static void add(List<Schema<?>> schemas, Content content)
  {
    if (content != null)
    {
      content.values().stream().map(MediaType::getSchema).forEach(schemas::add);
    }
  }

  /** visits every schema once: a fully resolved specification may hold cycles */
  private static void cleanupType(Schema<?> schema, Set<Schema<?>> visited)
  {
    if (schema == null || !visited.add(schema))
    {
      return;
    }
    if (schema.getType() == null && schema.getTypes() != null)
    {
      var types = schema.getTypes().stream().filter(type -> !"null".equals(type)).toList();
      if (types.size() == 1)
      {
        schema.setType(types.get(0));
        if (types.size() < schema.getTypes().size())
        {
          schema.setNullable(true);
        }
      }
    }
    if (schema.getProperties() != null)
    {
      schema.getProperties().values().forEach(property -> cleanupType(property, visited));
    }
    cleanupType(schema.getItems(), visited);
    if (schema.getAdditionalProperties() instanceof Schema<?> values)
    {
      cleanupType(values, visited);
    }
    for (var composed : Arrays.asList(schema.getAllOf(), schema.getAnyOf(), schema.getOneOf()))
    {
      if (composed != null)
      {
        composed.forEach(part -> cleanupType(part, visited));
      }
    }
  }
}
