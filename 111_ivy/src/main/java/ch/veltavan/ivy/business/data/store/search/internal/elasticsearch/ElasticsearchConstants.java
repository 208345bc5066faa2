/*
 * Fixed keywords, field names and operator values for building Elasticsearch request JSON, plus
 * the API version that the Jest client uses to build request URIs. Spelling each key once keeps
 * query builders and request code in step.
 */
package ch.veltavan.ivy.business.data.store.search.internal.elasticsearch;

import io.searchbox.client.config.ElasticsearchVersion;

public interface ElasticsearchConstants
{
  /**
   * Passed to Jest when it builds request URIs, for example in the span's url(), so it decides the
   * REST paths that get called.
   */
  ElasticsearchVersion ES_VERSION = ElasticsearchVersion.V55;

  String ORDER_BY_SCORE = "_score";
  String FIELD = "field";
  String FIELDS = "fields";
  String SOURCE = "_source";
  String MATCH = "match";
  String FILTER = "filter";
  String MATCH_ALL = "match_all";
  String QUERY = "query";
  String QUERY_STRING = "query_string";
  String SORT = "sort";
  String SORT_ORDER = "order";
  String SORT_UNMAPPED_TYPE = "unmapped_type";
  /**
   * Used as the unmapped_type value in a sort clause, so sorting on a field that one index has not
   * mapped does not fail.
   */
  String SORT_UNMAPPED_DEFAULT_TYPE = "keyword";

  String FROM = "from";
  String SIZE = "size";
  String BOOL = "bool";
  String EXCLUDES = "excludes";
  String ASCENDING = "asc";
  String DESCENDING = "desc";

  String SIMPLE_QUERY_STRING = "simple_query_string";
  String OPERATOR = "operator";
  String AND = "and";
  String PHRASE = "phrase";

  String MATCH_PHRASE = "match_phrase";
  String WILDCARD = "wildcard";
  String TYPE = "type";
  String MULTI_MATCH = "multi_match";
  String TERM = "term";
  String TERMS = "terms";
  String RANGE = "range";
  String EXISTS = "exists";
  String MUST = "must";
  String SLOP = "slop";
  String FUZZINESS = "fuzziness";
  String FUZZINESS_AUTO = "AUTO";
  String LESS_THAN = "lt";
  String LESS_THAN_OR_EQUAL_TO = "lte";
  String GREATER_THAN = "gt";
  String GREATER_THAN_OR_EQUAL_TO = "gte";
  String DOC = "_doc";
  String CROSS_FIELDS = "cross_fields";
}
