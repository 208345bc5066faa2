/*
 * Runs a raw query string against the search index for a context and type, then resolves the
 * returned hit ids into business data. Hits carry only ids and scores; each accessor looks the
 * objects up again in the business data repository captured at construction. Ids whose lookup
 * yields null are skipped by the single-value and scored accessors. The list accessors hand the
 * whole id list to the repository in one call. A debug entry with the query and the hit ids is
 * written to the runtime log.
 */
package ch.veltavan.ivy.business.data.store.search.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.business.data.store.BusinessDataInfo;
import ch.veltavan.ivy.business.data.store.BusinessDataRepository;
import ch.veltavan.ivy.business.data.store.internal.BusinessDataRepositoryImpl;
import ch.veltavan.ivy.business.data.store.search.Result;
import ch.veltavan.ivy.business.data.store.search.Scored;
import ch.veltavan.ivy.business.data.store.restricted.BusinessDataIndex;
import ch.veltavan.ivy.searchengine.client.SearchEngineClient;
import ch.veltavan.ivy.searchengine.client.SearchEngineClientSearcher;
import ch.veltavan.log.Logger;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class ResultImpl<T> implements Result<T> {

  private static final Logger LOGGER = Logger.getPackageLogger(ResultImpl.class);

  private final Class<T> type;
  private final SearchEngineClientSearcher.Result result;
  private final BusinessDataRepositoryImpl repo;

  private ResultImpl(Class<T> type, SearchEngineClientSearcher.Result result) {
    this.type = type;
    this.result = result;
    // Requires the current repository to be a BusinessDataRepositoryImpl, or the cast throws
    // ClassCastException. The lookups in every accessor go through this repository.
    this.repo = (BusinessDataRepositoryImpl) BusinessDataRepository.current();
  }

  public static <T> Result<T> execute(String context, Class<T> type, String rawQuery) {
    SearchEngineClientSearcher jestSearcher = createSearcher(context, type);
    SearchEngineClientSearcher.Result jestResult = jestSearcher.search(rawQuery);
    ResultImpl<T> result = new ResultImpl<>(type, jestResult);
    log(rawQuery, result);
    return result;
  }

  private static SearchEngineClientSearcher createSearcher(String context, Class<?> type) {
    // The index name is derived from the context and the type, so each type is searched in its own
    // index.
    return SearchEngineClient.instance().search(BusinessDataIndex.create(context, type).toIndexName());
  }

  private static void log(String rawQuery, ResultImpl<?> result) {
    Logger runtimeLog = getRuntimeLog();
    // The debug message includes getListOfIds, which reads all result ids, so that work is done
    // only when debug logging is on.
    if (runtimeLog.isDebugEnabled()) {
      runtimeLog.debug("Query: {0}\n"
              + "Result: returned {1}/{2} with identifiers: [{3}]",
              new Object[] {rawQuery, result.count(), result.totalCount(), result.getListOfIds()});
    }
  }

  private static final Logger getRuntimeLog() {
    IProcessModelVersion pmv = IProcessModelVersion.current();
    // Without a current process model version, for example outside a process, entries go to this
    // package's logger instead.
    if (pmv == null) {
      return LOGGER;
    }
    return pmv.getRuntimeLog(RuntimeLogCategory.BUSINESS_DATA);
  }

  @Override
  public BusinessDataInfo<T> getFirstInfo() {
    // Ids are tried in hit order and the first one that resolves wins. The result is null if the
    // result has no ids or none of them resolve.
    return result.getIds().map(id -> findInfo(id)).filter(Objects::nonNull).findFirst().orElse(null);
  }

  @Override
  public T getFirst() {
    return result.getIds().map(id -> findValue(id)).filter(Objects::nonNull).findFirst().orElse(null);
  }

  @Override
  public List<BusinessDataInfo<T>> getAllInfos() {
    List<String> ids = result.getIds().toList();
    return repo.allBusinessDataInfo(ids, type);
  }

  @Override
  public List<T> getAll() {
    List<String> ids = result.getIds().toList();
    return repo.all(ids, type);
  }

  @Override
  public List<Scored<T>> getAllWithScore() {
    // Each hit is looked up one at a time. Hits whose value is no longer found are dropped, so the
    // list can be shorter than count().
    return result.getScoredIds()
            .map(scoredId -> new Scored<T>(findValue(scoredId.id()), scoredId.score()))
            .filter(score -> score.getValue() != null)
            .collect(Collectors.toList());
  }

  @Override
  public long count() {
    // The number of hits in this response, as distinct from totalCount, which covers all matches.
    return result.getReturnedHitCount();
  }

  @Override
  public long totalCount() {
    return result.getTotalHitCount();
  }

  private BusinessDataInfo<T> findInfo(String id) {
    return repo.findBusinessDataInfo(id, type);
  }

  private T findValue(String id) {
    return repo.find(id, type);
  }

  private String getListOfIds() {
    return result.getIds().collect(Collectors.joining(", "));
  }

}
