package ch.veltavan.ivy.searchengine.model;

import org.apache.commons.lang3.StringUtils;

/**
 * A field of a {@link SearchEngineModel}: the name used in agg and filter commands and the name of
 * the field in the search engine index.
 *
 * @param name name used in commands; the prefix for prefixed fields
 * @param indexName name in the index; the prefix for prefixed fields
 * @param type data type
 * @param format date format of date fields, otherwise <code>null</code>
 * @param expression computes the filter of expression fields, otherwise <code>null</code>
 * @param prefixed <code>true</code> if the field stands for all fields whose name starts with the
 *          prefix
 * @param nestedField <code>true</code> if the field is in a nested document of the index
 */
public record Field(String name, String indexName, Type type, String format, Expression expression,
        boolean prefixed, boolean nestedField) {

  public static Field string(String name, String indexName) {
    return new Field(name, indexName, Type.STRING, null, null, false, false);
  }

  public static Field number(String name, String indexName) {
    return new Field(name, indexName, Type.NUMBER, null, null, false, false);
  }

  public static Field bool(String name, String indexName) {
    return new Field(name, indexName, Type.BOOL, null, null, false, false);
  }

  public static Field date(String name, String indexName, String format) {
    return new Field(name, indexName, Type.DATE, format, null, false, false);
  }

  public static Field prefixedString(String prefix, String indexPrefix) {
    return new Field(prefix, indexPrefix, Type.STRING, null, null, true, false);
  }

  public static Field prefixedNumber(String prefix, String indexPrefix) {
    return new Field(prefix, indexPrefix, Type.NUMBER, null, null, true, false);
  }

  public static Field prefixedDate(String prefix, String indexPrefix, String format) {
    return new Field(prefix, indexPrefix, Type.DATE, format, null, true, false);
  }

  public static Field expression(String name, Expression expression) {
    return new Field(name, null, Type.EXPRESSION, null, expression, false, false);
  }

  /**
   * @return this field marked as a field of a nested document
   */
  public Field nested() {
    return new Field(name, indexName, type, format, expression, prefixed, true);
  }

  /**
   * @return path of the nested document that holds this field, e.g. <code>tasks</code> for
   *         <code>tasks.state</code>
   */
  public String nestedPath() {
    return StringUtils.substringBefore(indexName, ".");
  }

  /**
   * @param fieldName a name in a command
   * @return <code>true</code> if this field is meant by the name
   */
  boolean matches(String fieldName) {
    if (prefixed) {
      return fieldName.length() > name.length() && fieldName.startsWith(name);
    }
    return name.equals(fieldName);
  }

  /**
   * @param fieldName a name in a command that this field {@link #matches(String) matches}
   * @return the concrete field for the name
   */
  Field concrete(String fieldName) {
    if (!prefixed) {
      return this;
    }
    String suffix = fieldName.substring(name.length());
    return new Field(fieldName, indexName + suffix, type, format, expression, false, nestedField);
  }
}
