/*
 * Runs case queries against the case persistence service, turning CaseData records into ICase
 * objects through the given provider. The two factories set the scope: the global one has no
 * filter and no fixed security system, while the other limits queries to one security system id
 * and holds exactly one workflow language id. checkExecutor accepts a query only if the executor
 * behind it holds an equal array of language ids. getSecuritySystemId falls back to the current
 * security context when no id was fixed.
 */
package ch.veltavan.ivy.workflow.internal.query;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.persistence.restricted.client.query.QueryExecutor;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.internal.data.CaseData;
import ch.veltavan.ivy.workflow.query.CaseQuery;
import ch.veltavan.ivy.workflow.query.ICaseQueryExecutor;

import java.util.Arrays;

public class CaseQueryExecutor extends QueryExecutor<CaseData, ICase> implements ICaseQueryExecutor
{
  /**
   * Null for global executors; otherwise it matches cases of the fixed security system.
   */
  private final CaseQuery contextFilter;
  private final Long securitySystemId;
  private final long[] workflowLanguageIds;

  /**
   * With no filter and no security system id, getSecuritySystemId asks the current security
   * context on every call.
   */
  public static CaseQueryExecutor createGlobalExecutor(
          IClassPersistencyService<CaseData> ps,
          IPersistentClientObjectProvider<CaseData, ? extends ICase> businessObjectProvider,
          long[] workflowLanguageIds)
  {
    return new CaseQueryExecutor(ps, businessObjectProvider, null, null, workflowLanguageIds);
  }

  public static CaseQueryExecutor createSecuritySystemExecutor(long securitySystemId,
          IClassPersistencyService<CaseData> ps,
          IPersistentClientObjectProvider<CaseData, ? extends ICase> businessObjectProvider,
          long workflowLanguageId)
  {
    // This filter becomes what getSecureFilter returns for the executor.
    var contextFilter = CaseQuery.create().where().securitySystemId().isEqual(securitySystemId);
    return new CaseQueryExecutor(ps, businessObjectProvider, contextFilter, securitySystemId, new long[] {workflowLanguageId});
  }

  private CaseQueryExecutor(IClassPersistencyService<CaseData> classPersistencyService,
          IPersistentClientObjectProvider<CaseData, ? extends ICase> businessObjectProvider,
          CaseQuery securitySystemFilter, Long securitySystemId, long[] workflowLanguageIds)
  {
    // The raw cast drops the wildcard type so the provider can be handed to the superclass
    // constructor.
    super(classPersistencyService, (IPersistentClientObjectProvider) businessObjectProvider);
    this.contextFilter = securitySystemFilter;
    this.securitySystemId = securitySystemId;
    this.workflowLanguageIds = workflowLanguageIds;
  }

  protected void checkExecutor(Query<ICase> query)
  {
    if (query instanceof CaseQuery caseQuery)
    {
      // The query's executor is fetched inside Sudo.get, then language ids are compared by
      // content. For example, this executor with {7} accepts a query from another context executor
      // for language 7, but a global executor holding {7, 9} fails and the method throws. A query
      // that is not a CaseQuery always throws.
      CaseQueryExecutor exec = Sudo.get(() -> caseQuery.exec());
      if (Arrays.equals(this.workflowLanguageIds, exec.workflowLanguageIds))
      {
        return;
      }
    }
    throw new IllegalStateException("given query has not the same executor as the current executor");
  }

  @Override
  public CaseQuery createCaseQuery()
  {
    return CaseQuery.create(this);
  }

  @Override
  public Query<ICase> getSecureFilter()
  {
    return this.contextFilter;
  }

  public long getSecuritySystemId()
  {
    if (this.securitySystemId == null)
    {
      // Only global executors reach this, so the id depends on the security context current at
      // call time.
      return ISecurityContext.current().getId();
    }
    return this.securitySystemId;
  }

  @Override
  public IClassPersistencyService<CaseData> getClassPersistencyService()
  {
    return super.getClassPersistencyService();
  }

  /**
   * Returns the stored array itself, so a caller that changes it also changes what checkExecutor
   * compares.
   */
  public long[] workflowLanguageIds()
  {
    return this.workflowLanguageIds;
  }
}
