/*
 * Builds a search request for business data of one type within a context and runs it. Callers
 * chain field operations, sorts, limits and boolean connectors onto one instance. The field and
 * order-by helpers it hands out write back through the package-private setters and append methods,
 * so all state builds up in the two filter lists, the sort list and the two limit fields. On
 * execute, createQueryObject turns that state into a request body, toJson serializes it, and raw
 * sends the string to ResultImpl. Hand-written query strings also go through raw.
 */
package ch.veltavan.ivy.business.data.store.search.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.business.data.store.search.BooleanFieldOperation;
import ch.veltavan.ivy.business.data.store.search.DateTimeFieldOperation;
import ch.veltavan.ivy.business.data.store.search.Executor;
import ch.veltavan.ivy.business.data.store.search.FieldOrSubFilter;
import ch.veltavan.ivy.business.data.store.search.Filter;
import ch.veltavan.ivy.business.data.store.search.NumberFieldOperation;
import ch.veltavan.ivy.business.data.store.search.OrderByField;
import ch.veltavan.ivy.business.data.store.search.OrderByOperation.Direction;
import ch.veltavan.ivy.business.data.store.search.Query;
import ch.veltavan.ivy.business.data.store.search.Result;
import ch.veltavan.ivy.business.data.store.search.ScoredFieldOrSubQuery;
import ch.veltavan.ivy.business.data.store.search.TextFieldOperation;
import ch.veltavan.ivy.business.data.store.search.internal.filter.Filters;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.util.RawValue;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class QueryImpl<T> implements Query<T>, Filter<T> {

  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

  /**
   * Built once in the static block and attached to every request body. Its "excludes": ["*"] entry
   * keeps the stored source out of each hit.
   */
  private static final ObjectNode SOURCE = OBJECT_MAPPER.getNodeFactory().objectNode();

  static {
    ArrayNode exclusions = SOURCE.putArray("excludes");
    exclusions.add("*");
  }

  private final String context;
  private final Class<T> type;
  /**
   * Null until limit is called. While null, createQueryObject leaves out the "from" or "size" key,
   * so the engine's default applies.
   */
  private Integer limitFrom;
  private Integer limitSize;
  private final List<Sort> sorts = new ArrayList<>();
  /**
   * Non-scoring clauses, later emitted under bool.filter. and, or and not also act on this list.
   */
  private final Filters filters = new Filters();
  /**
   * Scoring clauses added through score(), later emitted under bool.must.
   */
  private final Filters scoreFilters = new Filters();

  public QueryImpl(String context, Class<T> type) {
    this.context = context;
    this.type = type;
  }

  @Override
  public TextFieldOperation<T> textField(String fieldName) {
    API.checkParameterNotBlank(fieldName, "fieldName");
    return new FieldOperationImpl<>(this, fieldName);
  }

  @Override
  public DateTimeFieldOperation<T> dateTimeField(String fieldName) {
    API.checkParameterNotBlank(fieldName, "fieldName");
    return new FieldOperationImpl<>(this, fieldName);
  }

  @Override
  public NumberFieldOperation<T> numberField(String fieldName) {
    API.checkParameterNotBlank(fieldName, "fieldName");
    return new FieldOperationImpl<>(this, fieldName);
  }

  @Override
  public BooleanFieldOperation<T> booleanField(String fieldName) {
    API.checkParameterNotBlank(fieldName, "fieldName");
    return new FieldOperationImpl<>(this, fieldName);
  }

  @Override
  public TextFieldOperation<T> allFields() {
    return new FieldOperationImpl<>(this);
  }

  @Override
  public TextFieldOperation<T> textFields(String... fieldNames) {
    API.checkParameterNotNull(fieldNames, "fieldNames");
    return new FieldOperationImpl<>(this, fieldNames);
  }

  @Override
  public OrderByField<T> orderBy() {
    return new OrderByFieldImpl<>(this);
  }

  @Override
  public Executor<T> limit(int size) {
    // Each call overwrites earlier values. This overload leaves any "from" set earlier in place.
    API.checkParameterLowerBorder(size, "size", 0);
    setSize(size);
    return this;
  }

  @Override
  public Executor<T> limit(int from, int size) {
    API.checkParameterLowerBorder(size, "size", 0);
    API.checkParameterLowerBorder(from, "from", 0);
    setFrom(from);
    setSize(size);
    return this;
  }

  @Override
  public Result<T> execute() {
    return executeQuery();
  }

  @Override
  public Filter<T> filter(Filter<T> subQuery) {
    API.checkParameterNotNull(subQuery, "subQuery");
    // The sub-filter must be a QueryImpl, or the cast throws ClassCastException. Only its plain
    // filters are merged in; its sorts, limits and score filters are dropped.
    Filters subFilters = ((QueryImpl<?>) subQuery).filters;
    this.filters.append(subFilters);
    return this;
  }

  @Override
  public FieldOrSubFilter<T> not() {
    this.filters.not();
    return this;
  }

  @Override
  public Result<T> raw(String rawSearchQuery) {
    API.checkParameterNotNull(rawSearchQuery, "rawSearchQuery");
    // Sends the string as is to the index for this context and type. executeQuery also ends here,
    // so built and hand-written queries take the same path.
    return ResultImpl.<T>execute(context, type, rawSearchQuery);
  }

  void setFrom(int from) {
    this.limitFrom = from;
  }

  void setSize(int size) {
    this.limitSize = size;
  }

  /**
   * Sorts are emitted in the order they were added, so the first call is the primary sort key.
   */
  void addSort(String field, Direction direction) {
    sorts.add(new Sort(field, direction));
  }

  void appendFilter(JsonObject filter) {
    this.filters.append(filter);
  }

  void appendScoredFilter(JsonObject filter) {
    this.scoreFilters.append(filter);
  }

  @Override
  public FieldOrSubFilter<T> and() {
    this.filters.and();
    return this;
  }

  @Override
  public FieldOrSubFilter<T> or() {
    this.filters.or();
    return this;
  }

  /**
   * Builds, serializes and runs the request. Each call rebuilds from the current state, so later
   * changes to the builder affect the next execution.
   */
  Result<T> executeQuery() {
    ObjectNode search = createQueryObject();
    String json = toJson(search);
    return raw(json);
  }

  private ObjectNode createQueryObject() {
    JsonNodeFactory factory = OBJECT_MAPPER.getNodeFactory();

    //region:  search
    ObjectNode search = factory.objectNode();
    // Example: limit(20, 10) yields "size": 10 and "from": 20, which is hits 21 to 30.
    if (limitSize != null) {
      //  "size": maximum number of results to return
      search.put("size", limitSize);
    }

    if (limitFrom != null) {
      //  "from": offset from the first result you want to fetch.
      search.put("from", limitFrom);
    }
    // end:  search

    //region:  sort
    if (!sorts.isEmpty()) {
      ArrayNode sortArr = search.putArray("sort");
      for (Sort sort : sorts) {
        ObjectNode sortField = createSortFieldObject(factory, sort);
        // Each sort becomes a single-key object in the array. Example: ("name", ASCENDING) gives
        // {"name": {"order": "asc", "unmapped_type": "keyword"}}.
        sortArr.addObject().set(sort.name, sortField);
      }
    }
    // end:  sort

    //region:  query
    ObjectNode query = search.putObject("query");
    // With no clauses at all, the query matches every document in the index.
    if (filters.isEmpty() && scoreFilters.isEmpty()) {
      query.putObject("match_all");
    }
    else {
      ObjectNode bool = query.putObject("bool");
      if (!filters.isEmpty()) {
        // The accumulated JSON is inserted verbatim as a raw value, without re-parsing. Its text
        // must already be valid JSON for the final body to be valid.
        bool.putRawValue("filter", new RawValue(filters.getFilters().toString()));
      }
      if (!scoreFilters.isEmpty()) {
        bool.putRawValue("must", new RawValue(scoreFilters.getFilters().toString()));
      }
    }
    // end:  query

    //region:  source
    // don't automatically retrieve the source of document within results,
    // just only retrieves the ids (and scores)
    search.set("_source", SOURCE);
    // end:  source

    return search;
  }

  /**
   * Builds the per-field options for one sort entry: the order, plus unmapped_type for every name
   * except "_score".
   */
  private static ObjectNode createSortFieldObject(JsonNodeFactory factory, Sort sort) {
    ObjectNode sortField = factory.objectNode();
    sortField.put("order", getElasticSearchDirectionValue(sort.direction));
    // "_score" is a computed value, not a document field, so it gets no unmapped_type.
    if (!sort.name.equals("_score")) {
      // allows sorting on fields that are not mapped in the index
      sortField.put("unmapped_type", "keyword");
    }
    return sortField;
  }

  private static String getElasticSearchDirectionValue(Direction direction) {
    switch (direction) {
      case ASCENDING:
        return "asc";
      case DESCENDING:
        return "desc";
    }
    // Reached only for a Direction constant that has no case above. A null direction fails
    // earlier, in the switch, with NullPointerException.
    throw new IllegalStateException("Unkown direction " + direction);
  }

  private static String toJson(JsonNode object) {
    try {
      return OBJECT_MAPPER.writeValueAsString(object);
    }
    catch (JsonProcessingException ex) {
      // If serialization fails, an empty string is passed on to raw instead of an exception.
      return "";
    }
  }

  /**
   * Immutable pair of field name and direction, collected by addSort.
   */
  private static final class Sort {
    private final String name;
    private final Direction direction;

    private Sort(String name, Direction direction) {
      super();
      this.name = name;
      this.direction = direction;
    }
  }

  @Override
  public ScoredFieldOrSubQuery<T> score() {
    // The returned scored builder wraps this same instance, so its clauses land in this query's
    // scoreFilters.
    return new ScoredQueryImpl<>(this);
  }

}
