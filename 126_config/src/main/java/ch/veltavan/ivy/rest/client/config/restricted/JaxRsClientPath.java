/*
 * Builds the project-relative path of a client's generated jar, for example
 * lib/generated/rest/jaxRsClient_<uuid>.jar for the client's UUID.
 */
package ch.veltavan.ivy.rest.client.config.restricted;

import ch.veltavan.util.io.resource.FilePath;

import java.util.UUID;

public class JaxRsClientPath
{
  public static FilePath evalServiceJar(UUID clientId)
  {
    return FilePath.of("lib/generated/rest").append(getClientJarName(clientId.toString()));
  }

  private static String getClientJarName(String restUUID)
  {
    return "jaxRsClient_" + restUUID + ".jar";
  }
}
