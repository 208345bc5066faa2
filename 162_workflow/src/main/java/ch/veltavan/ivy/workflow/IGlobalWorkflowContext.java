package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.workflow.query.ICaseQueryExecutor;
import ch.veltavan.ivy.workflow.query.ITaskQueryExecutor;

/**
 * The global workflow context of the running ivy engine. It provides unrestricted access and is not aware of the
 * current cluster member.
 */
@PublicAPI
@Deprecated(since = "13.1.0", forRemoval = true)
public interface IGlobalWorkflowContext
{
  /**
   * Retrieve a specialized {@link ch.veltavan.ivy.workflow.query.ITaskQueryExecutor} for unlimited performing query
   * clauses on tasks.
   */
  @PublicAPI
  @Deprecated(since = "13.1.0", forRemoval = true)
  ITaskQueryExecutor getTaskQueryExecutor();

  /**
   * Retrieve a specialized {@link ch.veltavan.ivy.workflow.query.ICaseQueryExecutor} for unlimited performing query
   * clauses on cases.
   */
  @PublicAPI
  @Deprecated(since = "13.1.0", forRemoval = true)
  ICaseQueryExecutor getCaseQueryExecutor();
}
