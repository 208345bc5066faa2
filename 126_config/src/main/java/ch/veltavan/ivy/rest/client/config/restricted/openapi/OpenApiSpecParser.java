package ch.veltavan.ivy.rest.client.config.restricted.openapi;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import io.swagger.parser.OpenAPIParser;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.parser.core.models.ParseOptions;
import io.swagger.v3.parser.core.models.SwaggerParseResult;

/**
 * Reads an OpenAPI specification, JSON or YAML, version 3 or a Swagger 2 one (converted to 3).
 * The parse methods return null when no model could be read from the source.
 */
public class OpenApiSpecParser
{
  public OpenAPI parse(URI specUri)
  {
    SwaggerParseResult result = new OpenAPIParser().readLocation(specUri.toString(), null, options());
    return result == null ? null : result.getOpenAPI();
  }

  public OpenAPI parse(String specContent)
  {
    SwaggerParseResult result = new OpenAPIParser().readContents(specContent, null, options());
    return result == null ? null : result.getOpenAPI();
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
}
