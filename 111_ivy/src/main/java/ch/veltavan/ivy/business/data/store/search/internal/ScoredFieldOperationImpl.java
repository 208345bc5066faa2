/*
 * Scoring text search over one field, several fields or an empty field list. query turns the
 * search string into a simple-query-string clause, adds it to the owning query's score filters,
 * and returns a ScoredQueryImpl on the same query so the call chain can go on.
 */
package ch.veltavan.ivy.business.data.store.search.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.business.data.store.search.ScoredFilter;
import ch.veltavan.ivy.business.data.store.search.ScoredTextFieldOperation;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

class ScoredFieldOperationImpl<T> implements ScoredTextFieldOperation<T> {

  private final QueryImpl<T> query;
  private final List<String> fields;

  ScoredFieldOperationImpl(QueryImpl<T> query, String field) {
    this.query = query;
    // This is a fixed-size list holding the single field name.
    this.fields = Arrays.asList(field);
  }

  ScoredFieldOperationImpl(QueryImpl<T> query, String[] fields) {
    this.query = query;
    this.fields = Arrays.asList(fields);
  }

  ScoredFieldOperationImpl(QueryImpl<T> query) {
    // Passes an empty field array, so the clause is built with no field names.
    this(query, new String[0]);
  }

  @Override
  public ScoredFilter<T> query(String queryString) {
    API.checkParameterNotNull(queryString, "queryString");
    JsonObject queryFilter = FilterOperationFactory.createSimpleQueryString(fields, queryString);
    return append(queryFilter);
  }

  /**
   * Changes the shared query in place; the returned builder only continues the chain on that same
   * query.
   */
  private ScoredFilter<T> append(JsonObject filter) {
    query.appendScoredFilter(filter);
    return new ScoredQueryImpl<>(query);
  }

}
