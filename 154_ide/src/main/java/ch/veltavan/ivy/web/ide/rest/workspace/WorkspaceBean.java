package ch.veltavan.ivy.web.ide.rest.workspace;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * A workspace as the web IDE lists it: id, name, the relative base URL of its security context and
 * whether it runs.
 */
public record WorkspaceBean
(
  @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
  String id,
  @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
  String name,
  @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
  String baseUrl,
  boolean running
)
{
}
