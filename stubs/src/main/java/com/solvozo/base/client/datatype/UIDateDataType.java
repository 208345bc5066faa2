// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client.datatype;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.solvozo.base.shared.ErrorCodes;
import com.solvozo.base.shared.ErrorObject;

/**
 * Converts dates: shown in the output format (the format string if set, else the medium date format), read in
 * the output format or any of the input formats; two-digit years are taken from the twenty years after
 * fTwoDigitYearStart.
 */
public class UIDateDataType extends UIDataType
{
  protected String fFormatString;
  protected SimpleDateFormat fOutputDateFormat;
  protected List<? extends DateFormat> fInputDateFormats = new ArrayList<>();
  protected Date fTwoDigitYearStart;

  public UIDateDataType()
  {
    Calendar start = Calendar.getInstance();
    start.add(Calendar.YEAR, -80);
    fTwoDigitYearStart = start.getTime();
    setFormatString(null);
  }

  public void setFormatString(String formatString)
  {
    fFormatString = formatString;
    fOutputDateFormat = formatString == null
            ? (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM)
            : new SimpleDateFormat(formatString);
    fOutputDateFormat.setLenient(false);
    fOutputDateFormat.set2DigitYearStart(fTwoDigitYearStart);
  }

  @Override
  public String convertToString(Object object, boolean forEditing)
  {
    return object instanceof Date date ? fOutputDateFormat.format(date) : super.convertToString(object, forEditing);
  }

  @Override
  public Object doStringToObjectConversion(String newString, Object previousValue)
          throws DataTypeConversionException
  {
    if (newString == null || newString.isBlank())
    {
      return null;
    }
    List<DateFormat> formats = new ArrayList<>();
    formats.add(fOutputDateFormat);
    formats.addAll(fInputDateFormats);
    for (DateFormat format : formats)
    {
      ParsePosition position = new ParsePosition(0);
      Date date = format.parse(newString.trim(), position);
      if (date != null && position.getIndex() == newString.trim().length())
      {
        return date;
      }
    }
    throw new DataTypeConversionException("bad date format", new ErrorObject(ErrorCodes.ERROR_CODE_BAD_DATE_FORMAT,
            newString));
  }
}
