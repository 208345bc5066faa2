/*
 * Turns fluent filter calls on zero, one or several named fields into JSON clauses built by
 * FilterOperationFactory, appends each clause to the shared QueryImpl and returns that query so
 * callers can keep chaining. An empty field list means a search across all fields. Word matching
 * takes any number of fields and wildcard patterns take at most one. Number, date, boolean,
 * case-insensitive equality and exists checks need exactly one field and throw
 * IllegalStateException otherwise. Word patterns are split on delimiter characters, and each part
 * becomes its own wildcard clause, joined to the others through the query's and() builder.
 */
package ch.veltavan.ivy.business.data.store.search.internal;

import static ch.veltavan.ivy.business.data.store.search.internal.FilterOperationFactory.GREATER_THAN;
import static ch.veltavan.ivy.business.data.store.search.internal.FilterOperationFactory.GREATER_THAN_OR_EQUAL_TO;
import static ch.veltavan.ivy.business.data.store.search.internal.FilterOperationFactory.LESS_THAN;
import static ch.veltavan.ivy.business.data.store.search.internal.FilterOperationFactory.LESS_THAN_OR_EQUAL_TO;

import ch.veltavan.api.API;
import ch.veltavan.ivy.business.data.store.search.BooleanFieldOperation;
import ch.veltavan.ivy.business.data.store.search.DateTimeFieldOperation;
import ch.veltavan.ivy.business.data.store.search.Filter;
import ch.veltavan.ivy.business.data.store.search.NumberFieldOperation;
import ch.veltavan.ivy.business.data.store.search.TextFieldOperation;
import ch.veltavan.ivy.business.data.store.search.internal.FilterOperationFactory.Fuzzy;
import ch.veltavan.ivy.business.data.store.search.internal.FilterOperationFactory.Operator;
import ch.veltavan.log.Logger;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.analysis.miscellaneous.ASCIIFoldingFilter;

class FieldOperationImpl<T> implements TextFieldOperation<T>, DateTimeFieldOperation<T>, NumberFieldOperation<T>, BooleanFieldOperation<T> {
  private static final Logger LOGGER = Logger.getLogger(FieldOperationImpl.class);

  /**
   * Every clause built here is appended to this query, and the query is what each operation
   * returns.
   */
  private final QueryImpl<T> query;
  /**
   * Fixed-size list from Arrays.asList; an empty list stands for all fields and is handled
   * differently by checkOnlyOneField and checkMaxOneField.
   */
  private final List<String> fields;

  FieldOperationImpl(QueryImpl<T> query, String field) {
    this.query = query;
    this.fields = Arrays.asList(field);
  }

  FieldOperationImpl(QueryImpl<T> query, String[] fields) {
    this.query = query;
    this.fields = Arrays.asList(fields);
  }

  /**
   * With no field names, word and wildcard operations search all fields, while the single-field
   * operations throw.
   */
  FieldOperationImpl(QueryImpl<T> query) {
    this(query, new String[0]);
  }

  @Override
  public Filter<T> containsAnyWords(String words) {
    return append(FilterOperationFactory.createMatch(fields, words, Operator.OR, Fuzzy.OFF));
  }

  @Override
  public Filter<T> containsAnyWordsFuzzy(String words) {
    return append(FilterOperationFactory.createMatch(fields, words, Operator.OR, Fuzzy.ON));
  }

  @Override
  public Filter<T> containsAllWords(String words) {
    return append(FilterOperationFactory.createMatch(fields, words, Operator.AND, Fuzzy.OFF));
  }

  @Override
  public Filter<T> containsAllWordsFuzzy(String words) {
    return append(FilterOperationFactory.createMatch(fields, words, Operator.AND, Fuzzy.ON));
  }

  @Override
  public Filter<T> containsPhrase(String phrase) {
    // A phrase is the distance-0 case, which the factory writes as a plain match_phrase without
    // slop.
    return containsWordsInDistance(phrase, 0);
  }

  @Override
  public Filter<T> containsWordsInDistance(String words, int maxWordDistance) {
    API.checkParameterLowerBorder(maxWordDistance, "maxWordDistance", 0);
    return append(FilterOperationFactory.createMatchPhrase(fields, words, maxWordDistance));
  }

  @Override
  public Filter<T> containsWordPattern(String wordWithWildcards) {
    // Delegates to the multi-pattern form, so a value with several words still becomes several
    // wildcard clauses combined with AND.
    return containsAllWordPatterns(wordWithWildcards);
  }

  @Override
  public Filter<T> containsAllWordPatterns(String wordPatterns) {
    // Zero fields are allowed here, giving a query_string over all fields; more than one is
    // rejected because each wildcard clause names at most one field.
    checkMaxOneField();
    // Non-null input yields at least one element, so the loop runs and filter is non-null at the
    // end; blank input gives one empty string, which becomes the pattern '*'.
    String[] wordPatternSplitted = splitWordPatterns(wordPatterns);
    Filter<T> filter = null;
    for (String wordPattern : wordPatternSplitted) {
      // A part without a wildcard gets a trailing '*', so 'foo ba?' produces the clauses 'foo*'
      // and 'ba?'.
      if (!StringUtils.containsAny(wordPattern, "*?")) {
        wordPattern += "*";
      }
      FieldOperationImpl<T> operator;
      // The first clause is appended through this object; each later one goes through the previous
      // filter's and() so the clauses are combined with AND.
      if (filter == null) {
        operator = this;
      }
      else {
        operator = andFilter(filter);
      }
      JsonObject wildcardOperation = createWildcard(wordPattern);
      filter = operator.append(wildcardOperation);
    }
    return filter;
  }

  /**
   * Reopens the same scope on the previous filter's and-builder, either all fields or the first
   * field as a text field; the cast assumes that builder returns a FieldOperationImpl.
   */
  private FieldOperationImpl<T> andFilter(Filter<T> filter) {
    if (fields.isEmpty()) {
      return (FieldOperationImpl<T>) filter.and().allFields();
    }
    return (FieldOperationImpl<T>) filter.and().textField(fields.get(0));
  }

  private JsonObject createWildcard(String wordPattern) {
    if (fields.isEmpty()) {
      return FilterOperationFactory.createWildcardInAllFields(wordPattern);
    }
    return FilterOperationFactory.createWildcardForField(fields.get(0), wordPattern);
  }

  /**
   * <p>
   * Splits the passed word patterns at every character that is a delimiter (see {@link #isDelimiter(int)}).
   * </p>
   *
   * <p>
   * Keeps the wildcards {@code *} and {@code ?} inside the word patterns (e.g. {@code *foo*, fo?, n?t}).
   * </p>
   *
   * @param str input text to split
   * @return the split word patterns, an array with one empty string if there are none, or null if str is null
   */
  public static String[] splitWordPatterns(String str) {
    if (str == null) {
      return null;
    }
    int len = str.length();
    List<String> list = new ArrayList<>();
    int i = 0, start = 0;
    boolean match = false;
    // Walks the string one char index at a time; start marks where the current run begins and
    // match records whether that run holds any non-delimiter. Example: 'a-b  c*' gives a, b and
    // c*, because the dash and the spaces end runs and the empty run between the two spaces is
    // dropped.
    while (true) {
      // At the end the last open run is flushed; if there were no runs at all, one empty string is
      // returned instead of an empty array.
      if (i >= len) {
        if (match) {
          list.add(str.substring(start, i));
        }
        if (list.isEmpty()) {
          return new String[]{""};
        }
        return list.toArray(new String[list.size()]);
      }
      if (isDelimiter(str.codePointAt(i))) {
        if (match) {
          list.add(str.substring(start, i));
          match = false;
        }
        // Moves past the delimiter so the next run starts after it.
        start = ++i;
      }
      else {
        match = true;
        i++;
      }
    }
  }

  /**
   * Letters and digits never split a pattern, and neither do ':', '.', the apostrophe, the
   * underscore, the two wildcards or the two numeric code points listed. Every other character,
   * such as a space, comma or '-', is a delimiter, so n't and fo?.bar each stay whole.
   */
  public static boolean isDelimiter(int codePoint) {
    if (Character.isLetterOrDigit(codePoint)) {
      return false;
    }
    switch (codePoint) {
      case ':':
      case '.':
      case '\'':
      case 183:
      case 173:
      case '_':
      case '?':
      case '*':
        return false;
      default:
        return true;
    }
  }

  @Override
  public Filter<T> isEqualTo(Number value) {
    // Equality, range and exists clauses must name a concrete field, so exactly one field is
    // required here and in the checks below.
    checkOnlyOneField();
    return append(FilterOperationFactory.createIsEqualTo(fields.get(0), value));
  }

  @Override
  public Filter<T> isLessThan(Number value) {
    checkOnlyOneField();
    return append(FilterOperationFactory.createRange(fields.get(0), value, LESS_THAN));
  }

  @Override
  public Filter<T> isLessOrEqualTo(Number value) {
    checkOnlyOneField();
    return append(FilterOperationFactory.createRange(fields.get(0), value, LESS_THAN_OR_EQUAL_TO));
  }

  @Override
  public Filter<T> isGreaterThan(Number value) {
    checkOnlyOneField();
    return append(FilterOperationFactory.createRange(fields.get(0), value, GREATER_THAN));
  }

  @Override
  public Filter<T> isGreaterOrEqualTo(Number value) {
    checkOnlyOneField();
    return append(FilterOperationFactory.createRange(fields.get(0), value, GREATER_THAN_OR_EQUAL_TO));
  }

  @Override
  public Filter<T> isBetween(Number fromExclusive, Number toExclusive) {
    checkOnlyOneField();
    return append(FilterOperationFactory.createRange(fields.get(0), fromExclusive, toExclusive));
  }

  @Override
  public Filter<T> isEqualToIgnoringCase(String text) {
    checkOnlyOneField();
    // Compares against the field's ascii subfield, with the value converted by convert: cut to 256
    // chars, ASCII-folded and lowercased.
    String fieldName = fields.get(0) + "." + "ascii";
    return append(FilterOperationFactory.createIsEqualTo(fieldName, convert(text)));
  }

  private static String convert(String text) {
    // Longer input only causes a warning and is not rejected; the query then compares just the
    // first 256 characters.
    if (text.length() > 256) {
      LOGGER.warn("Only the first 256 characters are used for isEqualToIgnoringCase. But you passed '"
          + text + "'");
    }
    return StringUtils.lowerCase(asciiFolding(StringUtils.substring(text, 0, 256)));
  }

  private static String asciiFolding(String text) {
    char[] source = text.toCharArray();
    // foldToASCII can turn one char into several, so the buffer allows four output chars per input
    // char; only the first outputLength chars are kept.
    char[] output = new char[4 * source.length];
    int outputLength = ASCIIFoldingFilter.foldToASCII(text.toCharArray(), 0, output, 0, source.length);
    return new String(output, 0, outputLength);
  }

  @Override
  public Filter<T> isEqualTo(Date value) {
    checkOnlyOneField();
    return append(FilterOperationFactory.createIsEqualTo(fields.get(0), value));
  }

  @Override
  public Filter<T> isIn(Number... values) {
    checkOnlyOneField();
    return append(FilterOperationFactory.createIsIn(fields.get(0), values));
  }

  @Override
  public Filter<T> isEqualTo(boolean value) {
    checkOnlyOneField();
    return append(FilterOperationFactory.createIsEqualTo(fields.get(0), value));
  }

  @Override
  public Filter<T> isBefore(Date value) {
    checkOnlyOneField();
    return append(FilterOperationFactory.createRange(fields.get(0), value, LESS_THAN));
  }

  @Override
  public Filter<T> isBeforeOrEqualTo(Date value) {
    checkOnlyOneField();
    return append(FilterOperationFactory.createRange(fields.get(0), value, LESS_THAN_OR_EQUAL_TO));
  }

  @Override
  public Filter<T> isAfter(Date value) {
    checkOnlyOneField();
    return append(FilterOperationFactory.createRange(fields.get(0), value, GREATER_THAN));
  }

  @Override
  public Filter<T> isAfterOrEqualTo(Date value) {
    checkOnlyOneField();
    return append(FilterOperationFactory.createRange(fields.get(0), value, GREATER_THAN_OR_EQUAL_TO));
  }

  @Override
  public Filter<T> isBetween(Date fromExclusive, Date toExclusive) {
    checkOnlyOneField();
    return append(FilterOperationFactory.createRange(fields.get(0), fromExclusive, toExclusive));
  }

  @Override
  public Filter<T> isInDateRange(Date fromDateOnlyInclusive, Date toDateOnlyInclusive) {
    checkOnlyOneField();
    // Both bounds are date-only and inclusive; the factory turns them into a day-aligned range.
    return append(FilterOperationFactory.createDateRange(fields.get(0), fromDateOnlyInclusive, toDateOnlyInclusive));
  }

  @Override
  public Filter<T> exists() {
    checkOnlyOneField();
    return append(FilterOperationFactory.createExists(fields.get(0)));
  }

  /**
   * Zero fields fail here too, unlike in checkMaxOneField.
   */
  private void checkOnlyOneField() {
    if (fields.size() != 1) {
      throw new IllegalStateException("Only one field should be defined but there are '" + fields.size()
              + "' fields");
    }
  }

  private void checkMaxOneField() {
    if (fields.size() > 1) {
      throw new IllegalStateException("Max one field should be defined but there are '" + fields.size()
              + "' fields");
    }
  }

  /**
   * Returns the query itself rather than a new filter, so the next fluent call continues on the
   * same QueryImpl.
   */
  private Filter<T> append(JsonObject filter) {
    query.appendFilter(filter);
    return query;
  }
}
