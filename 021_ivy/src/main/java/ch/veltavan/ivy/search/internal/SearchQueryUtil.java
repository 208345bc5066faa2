/*
 * Static helpers that prepare user text for Lucene's classic query parser: escaping while keeping
 * wildcards, quoting phrases and appending a trailing wildcard.
 */
package ch.veltavan.ivy.search.internal;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.queryparser.classic.QueryParserBase;

public class SearchQueryUtil {

  private static final String[] LUCENE_WILDCARDS = new String[] { "*", "?" };

  /**
   * Escapes a query for Lucene's query parser but does not escape the
   * wildcards '*' or '?'.
   * 
   * @param query to escape
   * @return an escaped query
   */
  public static String escape(String query) {
    // Escapes one character at a time so '*' and '?' pass through; for example "a+b*" becomes
    // "a\+b*". The extra 100 is only initial capacity for the added backslashes.
    StringBuilder escapedQuery = new StringBuilder(query.length() + 100);
    for (char ch : query.toCharArray()) {
      if (isWildcard(ch)) {
        escapedQuery.append(ch);
      } else {
        escapedQuery.append(escape(ch));
      }
    }
    return escapedQuery.toString();
  }

  private static String escape(char ch) {
    return QueryParserBase.escape(String.valueOf(ch));
  }

  public static String quote(String phrase) {
    return new StringBuilder().append("\"").append(phrase).append("\"").toString();
  }

  public static boolean isWildcard(char ch) {
    for (String wildcard : LUCENE_WILDCARDS) {
      if (wildcard.charAt(0) == ch) {
        return true;
      }
    }
    return false;
  }

  protected static String addWildcardIfAbsent(String searchValue) {
    if (StringUtils.endsWithAny(searchValue, LUCENE_WILDCARDS)) {
      return searchValue;
    }
    // String.valueOf keeps a null value from failing here; StringUtils.endsWithAny returns false
    // for null, so null yields "null*".
    return new StringBuilder(String.valueOf(searchValue)).append("*").toString();
  }
}
