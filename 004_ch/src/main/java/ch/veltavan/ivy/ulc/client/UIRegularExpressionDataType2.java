/*
 * Puts an optional maximum length check in front of the inherited regular expression conversion
 * and sends conversion through ValidationUtils.
 */
package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ivy.ulc.client.validation.ValidationUtils;
import ch.veltavan.util.annotation.FeaturePatch;

import com.solvozo.base.client.datatype.DataTypeConversionException;
import com.solvozo.base.client.datatype.UIRegularExpressionDataType;
import com.solvozo.base.shared.ErrorObject;

import javax.swing.JComponent;

import org.apache.commons.lang.StringUtils;

@FeaturePatch(description = "Add ivy validation to check max length of input")
public class UIRegularExpressionDataType2 extends UIRegularExpressionDataType implements IYDataType
{
  /**
   * -1, or any value up to 0, turns the length check off.
   */
  private int fMaxLength = -1; 

  public void setMaxLength(int maxLength)
  {
    fMaxLength = maxLength;
  }
  
  @Override
  public Object doStringToObjectConversion(String newString, Object previousValue) throws DataTypeConversionException
  {
    // Null or empty input becomes an empty string and skips both the length and the pattern check.
    if (StringUtils.isEmpty(newString))
    { // ensure null is converted to ""
      return "";
    }
    
    // Too long input gets the same error code as a pattern mismatch and fails before the pattern
    // is tried; with a limit of 5, "abcdef" is rejected here.
    if (fMaxLength > 0 && newString.length() > fMaxLength)
    {
      throw new DataTypeConversionException("illegal input", null,
          new ErrorObject(getValueDoesNotMatchErrorCode(), newString, new Object[] { newString }));
    }    
    return super.doStringToObjectConversion(newString, previousValue);
  }

  public Object convertToObject(JComponent widget, String newString, Object previousValue)
      throws DataTypeConversionException
  {
    return ValidationUtils.doConvertToObject(this, widget, newString, previousValue);
  }
}
