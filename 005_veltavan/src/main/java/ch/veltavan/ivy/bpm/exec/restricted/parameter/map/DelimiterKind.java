package ch.veltavan.ivy.bpm.exec.restricted.parameter.map;

/**
 * The kinds of delimiter in a parameter key: a single delimiter, a doubled one, or one followed by a
 * row index.
 */
public enum DelimiterKind
{
  NORMAL_DOLLAR_DELIMITER,
  DOUBLE_DOLLAR_DELIMITER,
  DOLLAR_ROWINDEX_DELIMITER
}
