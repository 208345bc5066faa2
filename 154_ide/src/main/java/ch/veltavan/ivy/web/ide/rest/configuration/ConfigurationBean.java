/*
 * JSON payload pairing a configuration file's identifier with its full text. It is returned by
 * reads and is both the request and the response of writes.
 */
package ch.veltavan.ivy.web.ide.rest.configuration;

import static io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED;

import io.swagger.v3.oas.annotations.media.Schema;

public record ConfigurationBean(@Schema(requiredMode = REQUIRED) ConfigurationIdentifier id,
        @Schema(requiredMode = REQUIRED) String content)
{
  /**
   * Each accessor repeats the component's required marker on the getter itself.
   */
  @Schema(requiredMode = REQUIRED)
  @Override
  public ConfigurationIdentifier id()
  {
    return id;
  }

  @Schema(requiredMode = REQUIRED)
  @Override
  public String content()
  {
    return content;
  }
}
