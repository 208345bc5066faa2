package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.datatype.ULCAbstractErrorManager;
import com.solvozo.base.application.datatype.ULCRegularExpressionDataType;

/**
 * Texts of a rich dialog's input widget that must match a regular expression (client:
 * UIRegularExpressionDataType2); the maximum length limits the input, -1 for none.
 */
public class ULCRegularExpressionDataType2 extends ULCRegularExpressionDataType
{
  private static final long serialVersionUID = 1L;

  public ULCRegularExpressionDataType2(ULCAbstractErrorManager errorManager, String regularExpression,
          String inputFilterExpression, int maxLength)
  {
    super(errorManager, regularExpression, inputFilterExpression, maxLength);
  }

  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
    setStateUI("maxLength", getMaxLength());
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UIRegularExpressionDataType2";
  }
}
