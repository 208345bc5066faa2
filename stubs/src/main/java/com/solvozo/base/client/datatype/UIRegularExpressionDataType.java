// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client.datatype;

import java.util.regex.Pattern;

import com.solvozo.base.shared.ErrorCodes;
import com.solvozo.base.shared.ErrorObject;

/** Accepts texts that match the regular expression. */
public class UIRegularExpressionDataType extends UIDataType
{
  private Pattern pattern = Pattern.compile(".*", Pattern.DOTALL);

  public String getValueDoesNotMatchErrorCode()
  {
    return ErrorCodes.ERROR_CODE_VALUE_DOES_NOT_MATCH;
  }

  @Override
  public Object doStringToObjectConversion(String newString, Object previousValue)
          throws DataTypeConversionException
  {
    if (newString != null && !newString.isEmpty() && !pattern.matcher(newString).matches())
    {
      throw new DataTypeConversionException("value does not match", new ErrorObject(getValueDoesNotMatchErrorCode(),
              newString, new Object[] {pattern.pattern()}));
    }
    return newString;
  }
}
