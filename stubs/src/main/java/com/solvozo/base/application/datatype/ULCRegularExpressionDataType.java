// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.datatype;

/**
 * Texts that must match a regular expression; the input filter expression tells which characters may be typed
 * and the maximum length how many.
 */
public class ULCRegularExpressionDataType extends ULCAbstractDataType
{
  private static final long serialVersionUID = 1L;

  private final String regularExpression;
  private final String inputFilterExpression;
  private final int maxLength;

  public ULCRegularExpressionDataType(String regularExpression)
  {
    this(null, regularExpression, null, -1);
  }

  public ULCRegularExpressionDataType(ULCAbstractErrorManager errorManager, String regularExpression,
          String inputFilterExpression, int maxLength)
  {
    super(errorManager);
    this.regularExpression = regularExpression;
    this.inputFilterExpression = inputFilterExpression;
    this.maxLength = maxLength;
  }

  public int getMaxLength() { return maxLength; }
}
