/*
 * A singleton repository for the records that tie a business case to a case map. It can create a
 * record from a business case and a map, load one by id, test whether a map has any records, and
 * count every record. Callers outside dependency injection reach it through getInstance.
 */
package ch.veltavan.ivy.casemap.runtime.repo.internal;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.casemap.internal.data.CaseMapBusinessCaseData;
import ch.veltavan.ivy.casemap.internal.db.DbCaseMapBusinessCaseData;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapBusinessCase;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapBusinessCaseRepository;
import ch.veltavan.ivy.persistence.repo.AbstractRepository;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;
import ch.veltavan.logicalexpression.RelationalOperator;

import com.google.inject.Injector;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

@Singleton
public class CaseMapBusinessCaseRepository
        extends AbstractRepository<DbCaseMapBusinessCaseData, CaseMapBusinessCaseData, ICaseMapBusinessCase, CaseMapBusinessCase>
        implements ICaseMapBusinessCaseRepository
{

  public static ICaseMapBusinessCaseRepository getInstance()
  {
    // Goes to the global injector, so the same singleton is returned wherever this is called,
    // including from CaseMapEvent.
    return DiCore.getGlobalInjector().getInstance(CaseMapBusinessCaseRepository.class);
  }

  @Inject
  private CaseMapBusinessCaseRepository(Injector injector)
  {
    // The factory turns each loaded data handle into a CaseMapBusinessCase that carries its own
    // injected repositories.
    super(DbCaseMapBusinessCaseData.class, CaseMapBusinessCase.factory(injector));
  }

  @Override
  public CaseMapBusinessCase create(IBusinessCase bc, ICaseMap caseMap)
  {
    // The UUID is stored as its string form, which the query in hasBusinessCases later matches
    // with an equal filter.
    var data = new CaseMapBusinessCaseData(bc.getId(), caseMap.getUuid().toString(), caseMap.getProcessModelVersion().getId());
    return persistency.createChild(data);
  }

  @Override
  public CaseMapBusinessCase find(long id)
  {
    return persistency.find().byId(id);
  }

  @Override
  public boolean hasBusinessCases(ICaseMap caseMap)
  {
    // A record matches only when both the process model version id and the UUID are equal. A map
    // with the same UUID in another version therefore does not count.
    PersistentQuery query = PersistentQuery.newBuilder().filter(DbCaseMapBusinessCaseData.COLUMN_PROCESS_MODEL_VERSION_ID, RelationalOperator.EQUAL, caseMap.getProcessModelVersion().getId())
            .filter(DbCaseMapBusinessCaseData.COLUMN_CASE_MAP_U_U_I_D, RelationalOperator.EQUAL, caseMap.getUuid().toString())
            .toQuery();
    // A limit of 0 together with withReturnAllCount asks only for the total number of matches, so
    // no rows are loaded.
    if (this.persistency.find().withQuery(query).withLimit(0).withReturnAllCount(true).execute().getAllCount() > 0)
    {
      return true;
    }
    return false;
  }

  @Override
  public long count()
  {
    var query = PersistentQuery.newBuilder().toQuery();
    // An empty query has no filters, so every row is counted inside a transaction.
    return persistency.tx().executeAndGet(tx -> persistency.count(tx, query));
  }

}
