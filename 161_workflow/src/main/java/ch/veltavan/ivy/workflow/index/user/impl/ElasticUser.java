package ch.veltavan.ivy.workflow.index.user.impl;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The Elastic Worker representation.
 * Breaks down the complex Worker or Creator object into just the Name part.
 */
public record ElasticUser(@JsonProperty(ElasticUserField.NAME) String name) {

  /**
   * Returns a builder; its toElasticUser() yields null instead of a user when workerName is null.
   */
  public static ElasticUserBuilder create(String workerName) {
    return new ElasticUserBuilder(workerName);
  }

  @JsonProperty(ElasticUserField.NAME)
  public String name() {
    return name;
  }
}
