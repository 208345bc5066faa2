/*
 * Runs statistical aggregations over indexed tasks on behalf of the current security context.
 * ESMODEL declares which task fields aggregation and filter strings may name, and aggregate passes
 * both strings with that model to the indexer's aggregation call inside a permission-checked
 * Secure block. The canWorkOn field is not a stored field but an expression that
 * CanWorkOnExpression turns into a filter.
 */
package ch.veltavan.ivy.workflow.stats.task.impl;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.searchengine.client.agg.AggregationResult;
import ch.veltavan.ivy.searchengine.model.Field;
import ch.veltavan.ivy.searchengine.model.SearchEngineModel;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.workflow.index.task.impl.TaskIndexer;
import ch.veltavan.ivy.workflow.stats.Stats;

/**
 * provides access to the Stats-interface for working with tasks
 */
public class TaskStatsImpl implements Stats, IAuthorisable
{
  /**
   * Timestamp fields, fixed and custom, use an offset without a colon (pattern XX, for example
   * +0100); the prefixed fields cover any name under customFields.strings., customFields.numbers.
   * or customFields.timestamps.
   */
  public static final SearchEngineModel ESMODEL = SearchEngineModel.create()
          .field(Field.string("state", "state"))
          .field(Field.string("businessState", "businessState"))
          .field(Field.string("priority", "priority"))
          .field(Field.string("category", "category"))
          .field(Field.bool("isExpired", "isExpired"))
          .field(Field.string("responsibles.name", "responsibles.name"))
          .field(Field.string("originalResponsibles.name", "originalResponsibles.name"))
          .field(Field.string("worker.name", "worker.name"))
          .field(Field.number("businessRuntime", "businessRuntime"))
          .field(Field.number("workingTime", "workingTime"))
          .field(Field.number("numberOfResumes", "numberOfResumes"))
          .field(Field.date("startTimestamp", "startTimestamp", "yyyy-MM-dd'T'HH:mm:ssXX"))
          .field(Field.date("modifiedTimestamp", "modifiedTimestamp", "yyyy-MM-dd'T'HH:mm:ssXX"))
          .field(Field.date("endTimestamp", "endTimestamp", "yyyy-MM-dd'T'HH:mm:ssXX"))
          .field(Field.date("expiryTimestamp", "expiryTimestamp", "yyyy-MM-dd'T'HH:mm:ssXX"))
          .field(Field.prefixedString("customFields.strings.", "customFields.strings."))
          .field(Field.prefixedNumber("customFields.numbers.", "customFields.numbers."))
          .field(Field.prefixedDate("customFields.timestamps.", "customFields.timestamps.", "yyyy-MM-dd'T'HH:mm:ssXX"))
          .field(Field.expression("canWorkOn", new CanWorkOnExpression()))
          .toEsModel();

  private final TaskIndexer indexer;

  public TaskStatsImpl(TaskIndexer indexer)
  {
    this.indexer = indexer;
  }

  /**
   * Both strings are handed on unchanged, together with ESMODEL, to the indexer's aggregation
   * call.
   */
  @Override
  @PermissionCheck("SESSION OWNS TaskReadAll PERMISSION")
  public AggregationResult aggregate(String agg, String filter)
  {
    // The aggregation runs inside Secure with this object as IAuthorisable, and exec returns its
    // AggregationResult.
    return new Secure(this) {}.exec(() -> indexer.aggs().execute(ESMODEL, agg, filter));
  }

  /**
   * Supplies the context used for the permission check; the transaction argument is ignored and
   * ISecurityContext.current() is returned.
   */
  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx)
  {
    return ISecurityContext.current();
  }
}
