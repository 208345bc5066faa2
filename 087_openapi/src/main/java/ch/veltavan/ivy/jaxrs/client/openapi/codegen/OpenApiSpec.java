package ch.veltavan.ivy.jaxrs.client.openapi.codegen;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.info.Info;
import io.swagger.v3.oas.models.servers.Server;

import java.net.URI;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * Read access to the parts of a parsed OpenAPI specification that the client generation shows and
 * stores.
 */
public class OpenApiSpec
{
  private final OpenAPI openApi;

  public OpenApiSpec(OpenAPI openApi)
  {
    this.openApi = openApi;
  }

  /**
   * The URL of the first server of the specification. A relative URL (e.g. <code>/api/v3</code>) is
   * resolved against the URI the specification was loaded from.
   * @param schemaUri where the specification was loaded from; may be null
   * @return the base URI, or null if the specification names no server
   */
  public String baseUri(URI schemaUri)
  {
    List<Server> servers = openApi.getServers();
    if (servers == null || servers.isEmpty() || StringUtils.isBlank(servers.get(0).getUrl()))
    {
      return null;
    }
    String url = servers.get(0).getUrl().trim();
    if (schemaUri == null || url.contains("{"))
    {
      return url;
    }
    try
    {
      URI serverUri = URI.create(url);
      if (serverUri.isAbsolute())
      {
        return url;
      }
      return schemaUri.resolve(serverUri).toString();
    }
    catch (IllegalArgumentException ex)
    {
      return url;
    }
  }

  public Optional<String> title()
  {
    return info().map(Info::getTitle).filter(StringUtils::isNotBlank);
  }

  public Optional<String> description()
  {
    return info().map(Info::getDescription).filter(StringUtils::isNotBlank);
  }

  private Optional<Info> info()
  {
    return Optional.ofNullable(openApi.getInfo());
  }

  /**
   * @return the number of schemas under <code>components</code>, the models that are generated
   */
  public int getModelCount()
  {
    if (openApi.getComponents() == null || openApi.getComponents().getSchemas() == null)
    {
      return 0;
    }
    return openApi.getComponents().getSchemas().size();
  }

  public int getPathCount()
  {
    if (openApi.getPaths() == null)
    {
      return 0;
    }
    return openApi.getPaths().size();
  }

  /**
   * @return the OpenAPI version the specification is written in, e.g. <code>3.0.1</code>
   */
  public String specVersion()
  {
    return openApi.getOpenapi();
  }
}
