// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client.datatype;

import com.solvozo.base.client.UIProxy;

/** Base of the client data types: they convert and report errors to their error manager. */
public abstract class UIDataType extends UIProxy implements IDataType
{
  private UIAbstractErrorManager errorManager;

  public UIAbstractErrorManager getErrorManager()
  {
    return errorManager;
  }

  public void setErrorManager(UIAbstractErrorManager errorManager)
  {
    this.errorManager = errorManager;
  }

  @Override
  public String convertToString(Object object, boolean forEditing)
  {
    return object == null ? "" : object.toString();
  }

  @Override
  public Object convertToObject(String newString, Object previousValue) throws DataTypeConversionException
  {
    return doStringToObjectConversion(newString, previousValue);
  }

  /** converts without further checks */
  public Object doStringToObjectConversion(String newString, Object previousValue)
          throws DataTypeConversionException
  {
    return newString;
  }
}
