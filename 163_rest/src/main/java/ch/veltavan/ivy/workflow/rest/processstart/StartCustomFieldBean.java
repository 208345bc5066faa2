/*
 * One custom field of a web startable as a name and value pair.
 */
package ch.veltavan.ivy.workflow.rest.processstart;

import io.swagger.v3.oas.annotations.media.Schema;

public record StartCustomFieldBean(
        @Schema(example = "cssIcon") String name,
        @Schema(example = "si si-layout-dashboard") String value)
{}
