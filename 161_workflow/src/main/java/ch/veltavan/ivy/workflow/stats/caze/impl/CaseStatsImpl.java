/*
 * Runs search engine aggregations over indexed cases behind a permission check. A static model
 * maps the field names callers may use in aggregation and filter strings to case index fields,
 * including nested task and owner fields and two computed expressions. aggregate hands that model,
 * together with the caller's strings, to the case indexer's aggregation API. The security context
 * used is always the current one, whatever transaction is passed.
 */
package ch.veltavan.ivy.workflow.stats.caze.impl;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.searchengine.client.agg.AggregationResult;
import ch.veltavan.ivy.searchengine.model.Field;
import ch.veltavan.ivy.searchengine.model.SearchEngineModel;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.workflow.index.caze.impl.CaseIndexer;
import ch.veltavan.ivy.workflow.stats.Stats;
import ch.veltavan.ivy.workflow.stats.task.impl.CanWorkOnExpression;

public class CaseStatsImpl implements Stats, IAuthorisable {
  
  /**
   * Each field's query name equals its index path here. Fields marked nested live inside nested
   * owner or task objects. Prefixed fields cover any custom field key under the prefix, such as
   * customFields.numbers.amount. Date fields parse values with the pattern
   * yyyy-MM-dd'T'HH:mm:ssXX, for example 2020-01-31T12:00:00+0100. isInvolved and tasks.canWorkOn
   * are not stored fields but expressions that turn the given value into a filter, the latter
   * built for the tasks. prefix.
   */
  public static final SearchEngineModel ESMODEL = SearchEngineModel.create()
          .field(Field.string("state", "state"))
          .field(Field.string("businessState", "businessState"))
          .field(Field.string("priority", "priority"))
          .field(Field.string("category", "category"))
          .field(Field.string("stage", "stage"))
          .field(Field.string("isBusinessCase", "isBusinessCase"))
          .field(Field.string("creator.name", "creator.name"))
          .field(Field.string("owners.name", "owners.name").nested())
          .field(Field.number("businessRuntime", "businessRuntime"))
          .field(Field.number("workingTime", "workingTime"))
          .field(Field.date("startTimestamp", "startTimestamp", "yyyy-MM-dd'T'HH:mm:ssXX"))
          .field(Field.date("modifiedTimestamp", "modifiedTimestamp", "yyyy-MM-dd'T'HH:mm:ssXX"))
          .field(Field.date("endTimestamp", "endTimestamp", "yyyy-MM-dd'T'HH:mm:ssXX"))
          .field(Field.prefixedString("customFields.strings.", "customFields.strings."))
          .field(Field.prefixedNumber("customFields.numbers.", "customFields.numbers."))
          .field(Field.prefixedDate("customFields.timestamps.", "customFields.timestamps.", "yyyy-MM-dd'T'HH:mm:ssXX"))
          .field(Field.expression("isInvolved", new IsInvolvedExpression()))
          .field(Field.string("tasks.state", "tasks.state").nested())
          .field(Field.string("tasks.businessState", "tasks.businessState").nested())
          .field(Field.string("tasks.priority", "tasks.priority").nested())
          .field(Field.string("tasks.category", "tasks.category").nested())
          .field(Field.bool("tasks.isExpired", "tasks.isExpired").nested())
          .field(Field.string("tasks.responsibles.name", "tasks.responsibles.name").nested())
          .field(Field.string("tasks.originalResponsibles.name", "tasks.originalResponsibles.name").nested())
          .field(Field.string("tasks.worker.name", "tasks.worker.name").nested())
          .field(Field.number("tasks.businessRuntime", "tasks.businessRuntime").nested())
          .field(Field.number("tasks.workingTime", "tasks.workingTime").nested())
          .field(Field.number("tasks.numberOfResumes", "tasks.numberOfResumes").nested())
          .field(Field.date("tasks.startTimestamp", "tasks.startTimestamp", "yyyy-MM-dd'T'HH:mm:ssXX").nested())
          .field(Field.date("tasks.modifiedTimestamp", "tasks.modifiedTimestamp", "yyyy-MM-dd'T'HH:mm:ssXX").nested())
          .field(Field.date("tasks.endTimestamp", "tasks.endTimestamp", "yyyy-MM-dd'T'HH:mm:ssXX").nested())
          .field(Field.date("tasks.expiryTimestamp", "tasks.expiryTimestamp", "yyyy-MM-dd'T'HH:mm:ssXX").nested())
          .field(Field.prefixedString("tasks.customFields.strings.", "tasks.customFields.strings.").nested())
          .field(Field.prefixedNumber("tasks.customFields.numbers.", "tasks.customFields.numbers.").nested())
          .field(Field.prefixedDate("tasks.customFields.timestamps.", "tasks.customFields.timestamps.", "yyyy-MM-dd'T'HH:mm:ssXX").nested())
          .field(Field.expression("tasks.canWorkOn", new CanWorkOnExpression("tasks.")))
          .toEsModel();
  
  private final CaseIndexer indexer;

  public CaseStatsImpl(CaseIndexer indexer) {
    this.indexer = indexer;
  }
  
  /**
   * Declares the permission the session must hold; the body runs inside Secure, which is given
   * this object as its IAuthorisable.
   */
  @Override
  @PermissionCheck("SESSION OWNS CaseReadAll PERMISSION")
  public AggregationResult aggregate(String agg, String filter) {
    // agg and filter are passed through unchanged; a null filter comes from the one-argument
    // Stats.aggregate.
    return new Secure(this) {}.exec(() -> {
      return indexer.aggs()
              .execute(ESMODEL, agg, filter)
              ;
    });
  }
  
  /**
   * Ignores the transaction and returns the caller's current context.
   */
  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx) {
    return ISecurityContext.current();
  }
}
