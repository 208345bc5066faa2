/*
 * Runs case queries in one of two forms. The global form has no secure filter and a null security
 * system id, which getSecuritySystemId resolves from the current security context at call time; it
 * may carry several workflow language ids. The security system form filters on one security system
 * id and carries exactly one language id. checkExecutor accepts a query only if it is a
 * CaseQueryImpl whose own executor has an equal language id array.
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
import ch.veltavan.ivy.workflow.query.impl.CaseQueryImpl;

import java.util.Arrays;

public class CaseQueryExecutor extends QueryExecutor<CaseData, ICase> implements ICaseQueryExecutor
{
  private final CaseQuery contextFilter;
  private final Long securitySystemId;
  private final long[] workflowLanguageIds;

  public static CaseQueryExecutor createGlobalExecutor(IClassPersistencyService<CaseData> ps, IPersistentClientObjectProvider<CaseData, ? extends ICase> businessObjectProvider, long[] workflowLanguageIds)
  {
    // Both filter and security system id are null, so getSecureFilter returns null for this
    // executor.
    return new CaseQueryExecutor(ps, businessObjectProvider, null, null, workflowLanguageIds);
  }

  public static CaseQueryExecutor createSecuritySystemExecutor(long securitySystemId, IClassPersistencyService<CaseData> ps, IPersistentClientObjectProvider<CaseData, ? extends ICase> businessObjectProvider, long workflowLanguageId)
  {
    // Restricts every query of this executor to cases whose security system id equals the given
    // one.
    CaseQuery.FilterLink contextFilter = CaseQuery.create().where().securitySystemId().isEqual(securitySystemId);
    return new CaseQueryExecutor(ps, businessObjectProvider, contextFilter, securitySystemId, new long[] {workflowLanguageId});
  }

  private CaseQueryExecutor(IClassPersistencyService<CaseData> classPersistencyService, IPersistentClientObjectProvider<CaseData, ? extends ICase> businessObjectProvider, CaseQuery securitySystemFilter, Long securitySystemId, long[] workflowLanguageIds)
  {
    super(classPersistencyService, businessObjectProvider);
    this.contextFilter = securitySystemFilter;
    this.securitySystemId = securitySystemId;
    this.workflowLanguageIds = workflowLanguageIds;
  }

  @Override
  protected void checkExecutor(Query<ICase> query)
  {
    if (query instanceof CaseQueryImpl)
    {
      CaseQueryImpl caseQuery = (CaseQueryImpl) query;
      CaseQueryExecutor exec = Sudo.get(caseQuery::exec);
      // Arrays.equals compares length and elements in order, so {1, 2} and {2, 1} do not match;
      // the filter and security system id are not compared.
      if (Arrays.equals(workflowLanguageIds, exec.workflowLanguageIds))
      {
        return;
      }
    }
    // Reached for queries of another implementation type and for language id arrays that differ.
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
    return contextFilter;
  }

  public long getSecuritySystemId()
  {
    if (securitySystemId == null)
    {
      // Only the global executor has no id of its own, so the result depends on the context of the
      // calling thread.
      return ISecurityContext.current().getId();
    }
    return securitySystemId;
  }

  @Override
  public IClassPersistencyService<CaseData> getClassPersistencyService()
  {
    return super.getClassPersistencyService();
  }

  public long[] workflowLanguageIds()
  {
    // Returns the stored array as passed to the constructor, the same one checkExecutor compares.
    return workflowLanguageIds;
  }
}
