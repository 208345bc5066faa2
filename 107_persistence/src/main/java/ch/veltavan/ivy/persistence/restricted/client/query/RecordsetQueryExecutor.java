/*
 * Answers typed queries through recordsets. The base class reads each result as a Recordset, and
 * the converter function turns each Record into a V. The secure filter given at construction is
 * returned by getSecureFilter, so the base class merges it into every query this executor runs.
 */
package ch.veltavan.ivy.persistence.restricted.client.query;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.scripting.objects.Recordset;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class RecordsetQueryExecutor<V> extends AbstractQueryExecutor<V>
{
  
  /**
   * Maps one record of the recordset to one result value.
   */
  private final Function<ch.veltavan.ivy.scripting.objects.Record, V> converter;
  private final Query<V> secureFilter;

  public RecordsetQueryExecutor(IClassPersistencyService<?> classPersistencyService,
          Function<ch.veltavan.ivy.scripting.objects.Record, V> converter,
          Query<?> secureFilter)
  {
    super(classPersistencyService);
    this.converter = converter;
    // Unchecked cast from Query<?> so the filter can be handed back as Query<V>.
    this.secureFilter = (Query<V>) secureFilter;
  }

  @Override
  public List<V> getResults(Query<V> query, int startIndex, int count)
  {
    // Converts the records in recordset order, one value per record.
    return toList(getRecordset(query, startIndex, count));
  }

  @Override
  public V getFirstResult(Query<V> query)
  {
    // Fetches at most one row; an empty recordset returns null without calling the converter.
    Recordset result = getRecordset(query, 0, 1);    
    if (result.size() > 0)
    {
      return toValue(result.getRecords().get(0));
    }
    return null;
  }

  @Override
  protected Query<V> getSecureFilter()
  {
    return secureFilter;
  }

  private List<V> toList(Recordset recordset)
  {
    return recordset.getRecords().stream().map(this::toValue).collect(Collectors.toList());
  }
  
  private V toValue(ch.veltavan.ivy.scripting.objects.Record record)
  {
    return converter.apply(record);
  }
  
}
