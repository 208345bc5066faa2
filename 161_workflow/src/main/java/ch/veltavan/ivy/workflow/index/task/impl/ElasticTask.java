/*
 * Immutable task document that Jackson serializes into the search index, with every component
 * mapped to a key from ElasticTaskField. Empty responsible lists are dropped from the JSON, and a
 * null expiry timestamp or null custom fields are left out as well. The version component is
 * ignored by Jackson; it only travels alongside the JSON through IndexDocumentBuilder. Instances
 * are meant to come from create(), whose builder fills in defaults and derives the version.
 */
package ch.veltavan.ivy.workflow.index.task.impl;

import ch.veltavan.ivy.workflow.index.custom.field.impl.ElasticCustomFields;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

public record ElasticTask(
    @JsonProperty(ElasticTaskField.ID) long id,
    @JsonProperty(ElasticTaskField.UUID) String uuid,
    @JsonProperty(ElasticTaskField.RESPONSIBLES) @JsonInclude(JsonInclude.Include.NON_EMPTY) List<ElasticResponsible> responsibles,
    @JsonProperty(ElasticTaskField.ORIGINAL_RESPONSIBLES) @JsonInclude(JsonInclude.Include.NON_EMPTY) List<ElasticResponsible> originalResponsibles,
    @JsonProperty(ElasticTaskField.WORKER) ElasticWorker worker,
    @JsonProperty(ElasticTaskField.STATE) String state,
    @JsonProperty(ElasticTaskField.BUSINESS_STATE) String  businessState,
    @JsonProperty(ElasticTaskField.START_TIMESTAMP) Date startTimestamp,
    @JsonProperty(ElasticTaskField.END_TIMESTAMP) Date endTimestamp,
    @JsonProperty(ElasticTaskField.MODIFIED_TIMESTAMP) Date modifiedTimestamp,
    @JsonProperty(ElasticTaskField.EXPIRY_TIMESTAMP) @JsonInclude(JsonInclude.Include.NON_NULL) Date expiryTimestamp,
    @JsonProperty(ElasticTaskField.IS_EXPIRED) boolean isExpired,
    @JsonProperty(ElasticTaskField.PRIORITY) String priority,
    @JsonProperty(ElasticTaskField.BUSINESS_RUNTIME) Long businessRuntime,
    @JsonProperty(ElasticTaskField.WORKING_TIME) Long workingTime,
    @JsonProperty(ElasticTaskField.NUMBER_OF_RESUMES) long numberOfResumes,
    @JsonProperty(ElasticTaskField.CATEGORY) String category,
    @JsonProperty(ElasticTaskField.CUSTOM_FIELDS) @JsonInclude(JsonInclude.Include.NON_NULL) ElasticCustomFields customFields,
    @JsonIgnore long version) {
  public static final int VERSION = 11;
  
  // Returns a fresh builder each call; builders hold mutable state and are not shared.
  public static ElasticTaskBuilder create() {
    return new ElasticTaskBuilder();
  }

}
