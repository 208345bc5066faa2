/*
 * Extends IDataType with component-aware string-to-object conversion, an error manager, and a raw
 * conversion without restriction or validation.
 */
package ch.veltavan.ivy.ulc.client;

import com.solvozo.base.client.datatype.DataTypeConversionException;
import com.solvozo.base.client.datatype.IDataType;
import com.solvozo.base.client.datatype.UIAbstractErrorManager;

import javax.swing.JComponent;

public interface IYDataType extends IDataType
{

  /**
   * Gets the editing component and previous value besides the text; failures surface as
   * DataTypeConversionException.
   */
  Object convertToObject(JComponent comp, String newString, Object previousValue) throws DataTypeConversionException;

  UIAbstractErrorManager getErrorManager();

  /**
   * No restriction, no validation should take place, just format to object
   */
  Object doStringToObjectConversion(String newString, Object previousValue) throws DataTypeConversionException;

}
