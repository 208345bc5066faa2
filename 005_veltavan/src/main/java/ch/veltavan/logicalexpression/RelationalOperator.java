package ch.veltavan.logicalexpression;

/**
 * The operator of a {@link BinaryRelation}. IS and IS_NOT test against NULL, IN and NOT_IN against
 * a list or a sub query.
 */
public enum RelationalOperator
{
  EQUAL,
  SMALLER,
  LARGER,
  EQUAL_OR_SMALLER,
  EQUAL_OR_LARGER,
  UNEQUAL,
  LIKE,
  LIKE_IGNORE_CASE,
  NOT_LIKE,
  NOT_LIKE_IGNORE_CASE,
  IS,
  IS_NOT,
  EQUAL_IGNORE_CASE,
  UNEQUAL_IGNORE_CASE,
  IN,
  NOT_IN
}
