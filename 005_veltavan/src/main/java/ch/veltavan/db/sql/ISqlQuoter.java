package ch.veltavan.db.sql;

/**
 * Writes identifiers and literals in the syntax of a database product.
 */
public interface ISqlQuoter
{
  /**
   * @return true if statements may contain line breaks
   */
  boolean allowsLinebreaks();

  /**
   * @return true if the identifier must be quoted, e.g. because it is a reserved word or contains
   *         characters that plain identifiers may not contain
   */
  boolean mustQuote(String identifier);

  /**
   * Appends the identifier, quoted if it must be.
   */
  void quoteIdentifier(String identifier, StringBuilder sb);

  /**
   * Appends a string literal.
   */
  void quoteString(String string, StringBuilder sb);

  /**
   * Appends a value as literal for a condition: strings quoted, other values as text.
   */
  void quoteStringInCondition(Object value, StringBuilder sb);

  /**
   * Appends a date, time or timestamp literal.
   */
  void quoteDateTime(Object value, StringBuilder sb);
}
