/*
 * Turns a stored task row, its responsible entries and its custom field data into an ElasticTask
 * record and then into an IndexDocument for the search engine. Each public path ends in
 * IndexDocumentBuilder, which gets the record's uuid as document id and its version, so the
 * version is always the modified timestamp in milliseconds that ElasticTaskBuilder derives.
 * Callers either let the task's own modified timestamp be used or pass one in, as the event-driven
 * update path does.
 */
package ch.veltavan.ivy.workflow.index.task.impl;

import ch.veltavan.ivy.searchengine.client.IndexDocument;
import ch.veltavan.ivy.workflow.index.custom.field.impl.CustomFieldData;
import ch.veltavan.ivy.workflow.index.custom.field.impl.ElasticCustomFields;
import ch.veltavan.ivy.workflow.index.impl.IndexDocumentBuilder;
import ch.veltavan.ivy.workflow.index.user.impl.SecurityMemberIdToNameConverter;
import ch.veltavan.ivy.workflow.internal.data.TaskData;
import ch.veltavan.ivy.workflow.internal.data.TaskResponsibleData;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsibleKind;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class Converter {

  static IndexDocument toIndexDocument(TaskData entity, List<TaskResponsibleData> responsibles,
      List<CustomFieldData> customFields, SecurityMemberIdToNameConverter securityMemberIdToNameConverter) {
    // Uses the timestamp stored on the task itself, so the document version follows the last
    // persisted modification.
    return toIndexDocument(entity, entity.getModifiedTimestamp(), responsibles, customFields, securityMemberIdToNameConverter);
  }

  static IndexDocument toIndexDocument(TaskData entity, Date modifiedTimestamp,
      List<TaskResponsibleData> responsibles, List<CustomFieldData> customFields,
      SecurityMemberIdToNameConverter securityMemberIdToNameConverter) {
    var elasticTask = toElasticTask(entity, modifiedTimestamp, responsibles, customFields, securityMemberIdToNameConverter);
    // The version passed here is the modified timestamp in milliseconds, e.g. a timestamp of 1000
    // ms gives version 1000.
    return new IndexDocumentBuilder(elasticTask.uuid(), elasticTask.version(), elasticTask).toIndexDocument();
  }

  static IndexDocument toIndexDocument(ElasticTask elasticTask) {
    return new IndexDocumentBuilder(elasticTask.uuid(), elasticTask.version(), elasticTask).toIndexDocument();
  }

  static ElasticTask toElasticTask(TaskData task, Date modifiedTimestamp, List<TaskResponsibleData> responsibles,
      List<CustomFieldData> customFieldsData, SecurityMemberIdToNameConverter securityMemberIdToNameConverter) {
    // Custom fields are converted once per task before the responsibles are resolved.
    var customFields = ElasticCustomFields.create(customFieldsData);
    var responsibleNames = new ArrayList<String>();
    var originalResponsiblesNames = new ArrayList<String>();
    // Responsible entries are split by kind; any kind other than ORIGINAL or CURRENT is skipped by
    // the else-if chain and never indexed.
    for (var responsible : responsibles) {
      if (responsible.getKind() == ResponsibleKind.ORIGINAL) {
        originalResponsiblesNames.add(securityMemberIdToNameConverter.convertIdToSecurityMemberName(responsible.getResponsibleId()));
      } else if (responsible.getKind() == ResponsibleKind.CURRENT) {
        responsibleNames.add(securityMemberIdToNameConverter.convertIdToSecurityMemberName(responsible.getResponsibleId()));
      }
    }
    // The worker id is resolved to a name in the same way as responsibles.
    String workerName = securityMemberIdToNameConverter.convertIdToSecurityMemberName(task.getWorkerId());
    return ElasticTask.create()
        .id(task.getTaskId())
        .uuid(task.getUUID())
        .responsibleNames(responsibleNames)
        .originalResponsibleNames(originalResponsiblesNames)
        .workerName(workerName)
        .state(task.getState().name())
        .businessState(task.getBusinessState().name())
        .priority(task.getPriority().name())
        .isExpired(task.getIsExpired())
        .businessRuntime(task.getBusinessRuntime())
        .workingTime(task.getWorkingTime())
        .numberOfResumes(task.getNumberOfResumes())
        .category(task.getCategory())
        .startTimestamp(task.getStartTimestamp())
        .endTimestamp(task.getEndTimestamp())
        .modifiedTimestamp(modifiedTimestamp)
        .expiryTimestamp(task.getExpiryTimestamp())
        .customFields(customFields)
        .toElasticTask();
  }

}
