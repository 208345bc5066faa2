/*
 * Fixed shape of one case document as Jackson writes it into the case index, plus a version that
 * stays out of the JSON.
 */
package ch.veltavan.ivy.workflow.index.caze.impl;

import ch.veltavan.ivy.workflow.index.custom.field.impl.ElasticCustomFields;
import ch.veltavan.ivy.workflow.index.task.impl.ElasticTask;
import ch.veltavan.ivy.workflow.index.user.impl.ElasticUser;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

/**
 * customFields is left out of the JSON when null, and tasks when null or empty. version carries
 * the document version and is never serialized.
 */
public record ElasticCase(
        @JsonProperty("id")
        long id,
        @JsonProperty("uuid")
        String uuid,
        @JsonProperty("isBusinessCase")
        boolean isBusinessCase,
        @JsonProperty("creator")
        ElasticUser creator,
        @JsonProperty("owners")
        List<ElasticUser> owners,
        @JsonProperty("state")
        String state,
        @JsonProperty("businessState")
        String businessState,
        @JsonProperty("startTimestamp")
        Date startTimestamp,
        @JsonProperty("endTimestamp")
        Date endTimestamp,
        @JsonProperty("modifiedTimestamp")
        Date modifiedTimestamp,
        @JsonProperty("priority")
        String priority,
        @JsonProperty("businessRuntime")
        Long businessRuntime,
        @JsonProperty("workingTime")
        Long workingTime,
        @JsonProperty("category")
        String category,
        @JsonProperty("stage")
        String stage,
        @JsonProperty("customFields")
        @JsonInclude(value = JsonInclude.Include.NON_NULL)
        ElasticCustomFields customFields,
        @JsonProperty("tasks")
        @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
        List<ElasticTask> tasks,
        @JsonIgnore
        long version) {

  /**
   * Template version passed with the case index template; it is separate from the per-document
   * version component.
   */
  public static final int VERSION = 7;

  /**
   * Entry point for building a case document field by field.
   */
  public static ElasticCaseBuilder create() {
    return new ElasticCaseBuilder();
  }
}
