/*
 * Copies details of a parsed OpenAPI spec into a REST client configuration: a non-blank base URI
 * replaces the client URI, the spec description fills only a blank client description, and the
 * spec title is set in parentheses after the client name.
 */
package ch.veltavan.ivy.jaxrs.client.openapi.config;

import ch.veltavan.ivy.jaxrs.client.openapi.codegen.OpenApiSpec;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class RestClientConfigUpdate
{
  public static void update(OpenApiSpec spec, IRestClientConfig restClient, URI schemaUri)
  {
    updateUri(restClient, spec.baseUri(schemaUri));
    updateInfo(spec, restClient);
  }

  private static void updateUri(IRestClientConfig restClient, String baseUri)
  {
    if (StringUtils.isNotBlank(baseUri))
    {
      restClient.setUri(baseUri);
    }
  }

  private static void updateInfo(OpenApiSpec openApiSpec, IRestClientConfig client)
  {
    openApiSpec.description().ifPresent(apiDesc -> {
      if (StringUtils.isBlank(client.getDescription()))
      {
        client.setDescription(apiDesc);
      }
    });
    openApiSpec.title().map(apiName -> evalName(apiName, client.getName()))
            .ifPresent(client::setName);
  }

  public static String evalName(String specName, String clientName)
  {
    if (StringUtils.isBlank(specName))
    {
      return clientName;
    }
    // The greedy group keeps text before the last parenthesised part, so "Pets (old)" with spec
    // name "Petstore" becomes "Pets (Petstore)", not "Pets (old) (Petstore)".
    Matcher matcher = Pattern.compile("(.*)\\([^\\)]+\\)").matcher(clientName);
    if (matcher.find())
    {
      clientName = matcher.group(1);
    }
    return clientName.trim() + " ("+specName+")";
  }
}
