/*
 * Runs queries as record sets and turns each Record into a V with the supplied converter, so list
 * and single results are built from getRecordset rather than loaded as persistent objects. The
 * secure filter given at construction is applied to every query through getSecureFilter.
 */
package ch.veltavan.ivy.persistence.restricted.client.query;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.scripting.objects.Record;
import ch.veltavan.ivy.scripting.objects.Recordset;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Executes a {@link Query} that is built on top of a {@link Recordset}
 */
public class RecordsetQueryExecutor<V> extends AbstractQueryExecutor<V> {

  private final Query<V> secureFilter;
  private final Function<Record, V> converter;

  public RecordsetQueryExecutor(IClassPersistencyService<?> classPersistencyService, Function<Record, V> converter, Query<?> secureFilter) {
    super(classPersistencyService);
    this.converter = converter;
    // The filter is stored with an unchecked cast; a null filter leaves queries unsecured.
    this.secureFilter = (Query<V>)secureFilter;
  }

  @Override
  public List<V> getResults(Query<V> query, int startIndex, int maxRows) {
    return toList(getRecordset(query, startIndex, maxRows));
  }

  @Override
  public V getFirstResult(Query<V> query) {
    Recordset result = getRecordset(query, 0, 1);
    // Only the first of at most one returned record is converted; no rows give null.
    if (result.size() > 0) {
      return toValue(result.getRecords().get(0));
    }
    return null;
  }

  @Override
  protected ch.veltavan.ivy.persistence.query.Query<V> getSecureFilter() {
    return secureFilter;
  }

  private List<V> toList(Recordset recordset) {
    return recordset.getRecords().stream()
            .map(this::toValue)
            .collect(Collectors.toList());
  }

  private V toValue(Record record) {
    return converter.apply(record);
  }

}
