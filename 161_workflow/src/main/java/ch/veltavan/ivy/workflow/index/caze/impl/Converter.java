/*
 * Turns a stored case, its owner ids, custom fields and already converted tasks into the document
 * written to the case index. The data goes from CaseData to ElasticCase through the builder, then
 * from ElasticCase to an IndexDocument keyed by uuid. The document version is the modified
 * timestamp in milliseconds.
 */
package ch.veltavan.ivy.workflow.index.caze.impl;

import ch.veltavan.ivy.searchengine.client.IndexDocument;
import ch.veltavan.ivy.workflow.index.custom.field.impl.CustomFieldData;
import ch.veltavan.ivy.workflow.index.custom.field.impl.ElasticCustomFields;
import ch.veltavan.ivy.workflow.index.impl.IndexDocumentBuilder;
import ch.veltavan.ivy.workflow.index.task.impl.ElasticTask;
import ch.veltavan.ivy.workflow.index.user.impl.SecurityMemberIdToNameConverter;
import ch.veltavan.ivy.workflow.internal.data.CaseData;

import java.util.Date;
import java.util.List;

class Converter {

	/**
	 * Uses the case's own modified timestamp; the other overload lets the caller supply a
	 * different one.
	 */
	static IndexDocument toIndexDocument(CaseData entity, List<String> ownerIds,
            List<CustomFieldData> customFields, List<ElasticTask> tasks, SecurityMemberIdToNameConverter securityMemberIdToNameConverter) {
	  return toIndexDocument(entity, entity.getModifiedTimestamp(), ownerIds, customFields, tasks, securityMemberIdToNameConverter);
	}

  static IndexDocument toIndexDocument(CaseData entity, Date modifiedTimestamp, List<String> ownerIds,
          List<CustomFieldData> customFields, List<ElasticTask> tasks, SecurityMemberIdToNameConverter securityMemberIdToNameConverter) {
    var elasticCase = toElasticCase(entity, modifiedTimestamp, ownerIds, customFields, tasks, securityMemberIdToNameConverter);
    return toIndexDocument(elasticCase);
  }

  static IndexDocument toIndexDocument(ElasticCase elasticCase) {
    // The uuid is the document id, and version() is the modified timestamp in milliseconds.
    return new IndexDocumentBuilder(elasticCase.uuid(), elasticCase.version(), elasticCase).toIndexDocument();
  }

  static ElasticCase toElasticCase(CaseData caze, Date modifiedTimestamp,
          List<String> ownerIds, List<CustomFieldData> customFieldsData,
          List<ElasticTask> tasks, SecurityMemberIdToNameConverter securityMemberIdToNameConverter) {
    var customFields = ElasticCustomFields.create(customFieldsData);
    var businessRuntime = caze.getBusinessRuntime();
    var workingTime = caze.getWorkingTime();
    // A case without a business case id is itself a business case. Only such a case keeps its
    // stage; every other case gets a null stage.
    var isBusinessCase = caze.getBusinessCaseId() == null;
    String stage = null;
    if (isBusinessCase) {
      stage = caze.getStage();
    }
    // The creator and each owner are turned from member ids into names. An empty owner list gives
    // no owners.
    var creatorName
      = securityMemberIdToNameConverter.convertIdToSecurityMemberName(caze.getCreatorId());
    var ownerNames = ownerIds.stream()
            .map(ownerId -> securityMemberIdToNameConverter.convertIdToSecurityMemberName(ownerId))
            .toList();

    // State, business state and priority are stored as their enum constant names.
    return ElasticCase.create()
            .id(caze.getCaseId())
            .uuid(caze.getUUID())
            .isBusinessCase(isBusinessCase)
            .creatorName(creatorName)
            .ownerNames(ownerNames)
            .state(caze.getState().name())
            .businessState(caze.getBusinessState().name())
            .priority(caze.getPriority().name())
            .businessRuntime(businessRuntime)
            .workingTime(workingTime)
            .category(caze.getCategory())
            .stage(stage)
            .startTimestamp(caze.getStartTimestamp())
            .endTimestamp(caze.getEndTimestamp())
            .modifiedTimestamp(modifiedTimestamp)
            .customFields(customFields)
            .tasks(tasks)
            .toElasticCase();
  }
}
