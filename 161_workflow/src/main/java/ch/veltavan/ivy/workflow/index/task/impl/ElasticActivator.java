/*
 * Immutable value carrying one name, read from and written to the JSON field "name" through
 * Jackson.
 */
package ch.veltavan.ivy.workflow.index.task.impl;

import com.fasterxml.jackson.annotation.JsonProperty;

public record ElasticActivator(
        @JsonProperty("name") String name) {}
