/*
 * Builds the JSON clauses that FieldOperationImpl appends to a query: match and multi_match for
 * word search, match_phrase, wildcard and query_string for patterns, term and terms for equality,
 * plus range and exists. Each create method returns a new object whose single key names the clause
 * type. An empty field list means no field is named, so the multi-field forms leave out the fields
 * array. Dates are written as strings in the pattern below, and the lt, lte, gt and gte constants
 * serve directly as range keys.
 */
package ch.veltavan.ivy.business.data.store.search.internal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class FilterOperationFactory {

  /**
   * Example date "2014-07-23T10:44:37.366+0100"
   */
  private static final String ISO_8601_DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss.SSSZZ";

  /**
   * AND adds "operator":"and"; OR adds nothing and leaves the default operator in place.
   */
  enum Operator {
    AND, OR
  }

  /**
   * ON adds "fuzziness":"AUTO" to match and multi_match clauses.
   */
  enum Fuzzy {
    OFF, ON
  }
  
  /**
   * These strings are the JSON keys inside a range clause, and FieldOperationImpl passes them as
   * the compare argument through static imports.
   */
  static final String LESS_THAN = "lt";
  static final String LESS_THAN_OR_EQUAL_TO = "lte";
  static final String GREATER_THAN = "gt";
  static final String GREATER_THAN_OR_EQUAL_TO = "gte";

  private FilterOperationFactory() {
  }

  /*
   * { "simple_query_string": { "query": "foo" } }
   */
  static JsonObject createSimpleQueryString(List<String> fields, String query) {
    JsonObject filter = new JsonObject();
    // Without fields the fields key is left out entirely.
    if (!fields.isEmpty()) {
      JsonArray fieldsArray = toJsonArray(fields);
      filter.add("fields", fieldsArray);
    }
    filter.addProperty("query", query);
    JsonObject operation = new JsonObject();
    operation.add("simple_query_string", filter);
    return operation;
  }

  /*
   * { "match": { "myfield": { "query": "foo" } } }
   */
  static JsonObject createMatch(List<String> fields, String match, Operator operator, Fuzzy fuzzy) {
    // Exactly one field gives a plain match keyed by the field name; zero or several fields go to
    // multi_match. Zero fields set the type cross_fields and write no fields array, while several
    // fields leave the type out. Example: fields title and body, AND, fuzzy on gives multi_match
    // with query, fields [title, body], operator and, fuzziness AUTO.
    if (fields.size() == 1) {
      JsonObject filter = new JsonObject();
      JsonObject query = new JsonObject();
      query.addProperty("query", match);
      if (operator == Operator.AND) {
        query.addProperty("operator", "and");
      }
      if (fuzzy == Fuzzy.ON) {
        query.addProperty("fuzziness", "AUTO");
      }
      filter.add(fields.get(0), query);
      JsonObject operation = new JsonObject();
      operation.add("match", filter);
      return operation;
    }
    else {
      String operation = null;
      if (operator == Operator.AND) {
        operation = "and";
      }
      String type = null;
      if (fields.isEmpty()) {
        type = "cross_fields";
      }
      return createMultiMatch(fields, match, operation, type, fuzzy);
    }
  }

  /*
   * { "match_phrase": { "message": { "query": "this is a test", "slop" : 3 } } }
   */
  static JsonObject createMatchPhrase(List<String> fields, String phrase, long slop) {
    if (fields.size() == 1) {
      JsonObject filter = new JsonObject();
      // Slop 0 uses the short form, with the phrase as the field's value; a positive slop needs
      // the object form carrying query and slop.
      if (slop > 0) {
        JsonObject query = new JsonObject();
        query.addProperty("query", phrase);
        query.addProperty("slop", slop);
        filter.add(fields.get(0), query);
      }
      else {
        filter.addProperty(fields.get(0), phrase);
      }
      JsonObject operation = new JsonObject();
      operation.add("match_phrase", filter);
      return operation;
    }
    else if (slop > 0) {
      throw new IllegalArgumentException("Multi field match and slop is not supported");
    }
    else {
      return createMultiMatch(fields, phrase, null, "phrase", Fuzzy.OFF);
    }
  }

  /*
   * { "wildcard": { "myField": "sto?e" } }
   */
  static JsonObject createWildcardForField(String fieldName, String wordWithWildcard) {
    JsonObject filter = new JsonObject();
    // The pattern is lowercased before it is stored, so 'Sto?E' is sent as 'sto?e'.
    filter.addProperty(fieldName, wordWithWildcard.toLowerCase());
    JsonObject operation = new JsonObject();
    operation.add("wildcard", filter);
    return operation;
  }

  /*
   * { "query_string": { "query": "document sto*e" } }
   */
  static JsonObject createWildcardInAllFields(String wordWithWildcard) {
    JsonObject filterQuery = new JsonObject();
    // Also lowercased; the pattern becomes a query_string over all fields.
    filterQuery.addProperty("query", wordWithWildcard.toLowerCase());
    JsonObject filter = new JsonObject();
    filter.add("query_string", filterQuery);
    return filter;
  }

  /*
   * { "multi_match": { "query": "noise Ethernet", "type": "cross_fields", "operator": "and", "fields": [ "title",
   * "body" ] } }
   */
  private static JsonObject createMultiMatch(List<String> fields, String match, String operator, String type,
          Fuzzy fuzzy) {
    JsonObject multiMatch = new JsonObject();
    multiMatch.addProperty("query", match);
    if (!fields.isEmpty()) {
      JsonArray flds = toJsonArray(fields);
      multiMatch.add("fields", flds);
    }
    // A null operator or type is left out of the clause.
    if (operator != null) {
      multiMatch.addProperty("operator", operator);
    }
    if (type != null) {
      multiMatch.addProperty("type", type);
    }
    if (fuzzy == Fuzzy.ON) {
      multiMatch.addProperty("fuzziness", "AUTO");
    }
    JsonObject filter = new JsonObject();
    filter.add("multi_match", multiMatch);
    return filter;
  }

  static JsonObject createIsEqualTo(String fieldName, String value) {
    return createIsEqualTo(fieldName, new JsonPrimitive(value));
  }

  /*
   * { "terms" : { "myField" : [1, 2, 3] } }
   */
  static JsonObject createIsIn(String fieldName, Number... values) {
    JsonObject filter = new JsonObject();
    JsonObject operation = new JsonObject();
    JsonArray array = new JsonArray();
    // Each number becomes one array element; no values give an empty terms array.
    for (Number value : values) {
      array.add(value);
    }
    filter.add(fieldName, array);
    operation.add("terms", filter);
    return operation;
  }

  static JsonObject createIsEqualTo(String fieldName, Number value) {
    return createIsEqualTo(fieldName, new JsonPrimitive(value));
  }

  static JsonObject createIsEqualTo(String fieldName, Date value) {
    String strValue = toString(value);
    return createIsEqualTo(fieldName, new JsonPrimitive(strValue));
  }

  static JsonObject createIsEqualTo(String fieldName, boolean value) {
    return createIsEqualTo(fieldName, new JsonPrimitive(value));
  }

  /**
   * Every equality overload ends here, so all produce term with the field mapped to the value; the
   * Date overload passes its formatted string.
   */
  private static JsonObject createIsEqualTo(String fieldName, JsonPrimitive value) {
    JsonObject filter = new JsonObject();
    JsonObject operation = new JsonObject();
    filter.add(fieldName, value);
    operation.add("term", filter);
    return operation;
  }

  /*
   * { "range" : { "age" : { "gte" : 0, "lt" : 10 } } }
   */
  static JsonObject createRange(String fieldName, Number value, String compare) {
    return createRange(fieldName, new JsonPrimitive(value), compare);
  }

  static JsonObject createRange(String fieldName, Date value, String compare) {
    String strValue = toString(value);
    return createRange(fieldName, new JsonPrimitive(strValue), compare);
  }

  /**
   * One-sided range: field age, value 5 and compare "lt" give range, age, lt 5.
   */
  private static JsonObject createRange(String fieldName, JsonPrimitive value, String compare) {
    JsonObject range = new JsonObject();
    range.add(compare, value);
    JsonObject filter = new JsonObject();
    filter.add(fieldName, range);
    JsonObject operation = new JsonObject();
    operation.add("range", filter);
    return operation;
  }

  /**
   * Both bounds are exclusive: 0 and 10 give gt 0 and lt 10, so the values 0 and 10 themselves do
   * not match.
   */
  static JsonObject createRange(String fieldName, Number fromExclusive, Number toExclusive) {
    return createRange(fieldName, new JsonPrimitive(fromExclusive), false, new JsonPrimitive(toExclusive), false);
  }

  static JsonObject createRange(String fieldName, Date fromExclusive, Date toExclusive) {
    String strFromExclusive = toString(fromExclusive);
    String strToExclusive = toString(toExclusive);
    return createRange(fieldName, new JsonPrimitive(strFromExclusive), false, new JsonPrimitive(strToExclusive),
            false);
  }

  /**
   * Both dates are cut to midnight, and the upper one is moved a day later and used as an
   * exclusive bound. From day D at 15:00 to day E at 08:00 thus gives gte D at 00:00 and lt the
   * day after E at 00:00, which covers all of day E.
   */
  static JsonObject createDateRange(String fieldName, Date fromDateOnlyInclusive, Date toDateOnlyInclusive) {
    Calendar fromDate = toCalendarWithoutTimePart(fromDateOnlyInclusive);
    String strFromDateOnlyInclusive = toString(fromDate.getTime());
    Calendar toDate = toCalendarWithoutTimePart(toDateOnlyInclusive);
    toDate.add(Calendar.DAY_OF_YEAR, 1);
    String strToDateOnlyInclusive = toString(toDate.getTime());
    return createRange(fieldName, new JsonPrimitive(strFromDateOnlyInclusive), true,
            new JsonPrimitive(strToDateOnlyInclusive), false);
  }

  private static Calendar toCalendarWithoutTimePart(Date date) {
    // Calendar.getInstance uses the default time zone, the same zone the formatter in toString
    // uses, so the midnight set here is written with a zero time part.
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal;
  }

  private static JsonObject createRange(String fieldName, JsonPrimitive from, boolean fromInclusive,
          JsonPrimitive to, boolean toInclusive) {
    JsonObject range = new JsonObject();
    // The flags choose the lower key (gte or gt) and the upper key (lte or lt).
    range.add(fromInclusive ? GREATER_THAN_OR_EQUAL_TO : GREATER_THAN, from);
    range.add(toInclusive ? LESS_THAN_OR_EQUAL_TO : LESS_THAN, to);
    JsonObject filter = new JsonObject();
    filter.add(fieldName, range);
    JsonObject operation = new JsonObject();
    operation.add("range", filter);
    return operation;
  }

  /*
   * { "exists" : { "field" : "user" } }
   */
  static JsonObject createExists(String fieldName) {
    JsonObject filter = new JsonObject();
    filter.addProperty("field", fieldName);
    JsonObject operation = new JsonObject();
    operation.add("exists", filter);
    return operation;
  }

  private static String toString(Date value) {
    // Formats in the default time zone, so the written offset is that zone's offset at the given
    // instant.
    DateFormat dateFormat = new SimpleDateFormat(ISO_8601_DATE_TIME);
    return dateFormat.format(value);
  }

  private static JsonArray toJsonArray(List<String> fields) {
    JsonArray flds = new JsonArray();
    // Copies the field names in list order.
    fields.stream().forEach(field -> flds.add(field));
    return flds;
  }
}
