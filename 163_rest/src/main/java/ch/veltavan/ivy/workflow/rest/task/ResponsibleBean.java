/*
 * Carries one task responsible's member name, serialized as JSON field name.
 */
package ch.veltavan.ivy.workflow.rest.task;

import com.fasterxml.jackson.annotation.JsonProperty;

public record ResponsibleBean(
    @JsonProperty("name")
    String name
)
{}
