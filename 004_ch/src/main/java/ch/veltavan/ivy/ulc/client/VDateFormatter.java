package ch.veltavan.ivy.ulc.client;

import com.solvozo.base.client.datatype.DataTypeConversionException;

import java.text.ParseException;

import javax.swing.JFormattedTextField;

/**
 * Adapts UIDateDataType2 to a JFormattedTextField formatter.
 */
public class VDateFormatter extends JFormattedTextField.AbstractFormatter {
  private JFormattedTextField textField;
  private UIDateDataType2 fDateDataType;

  /**
   * Constructs the formatter for a <code>JFormattedTextField</code>.
   *
   * @param tf The <code>JFormattedTextField</code> this
   *            formatter will be installed into.
   * @param dataType The date data type used for the conversion.
   */
  public VDateFormatter(JFormattedTextField tf, UIDateDataType2 dataType) {
    textField = tf;
    fDateDataType = dataType;
  }

  /**
   * Parses <code>text</code> into a date value using the date data type.
   *
   * @throws ParseException if there is an error in the conversion
   * @param text     String to convert
   * @return Object representation of text
   */
  @Override
  public Object stringToValue(String text) throws ParseException {
    try {
      // The field's current value is passed along to the conversion.
      return fDateDataType.convertToObject(text, textField.getValue());
    }
    catch (DataTypeConversionException ex) {
      // The error offset is always 0, since the conversion reports no position.
      throw new ParseException("" + ex, 0);
    }
  }

  @Override
  public String valueToString(Object value) throws ParseException {
    // Editing format while the field owns focus, display format otherwise.
    return fDateDataType.convertToString(value, textField.isFocusOwner());
  }

}
