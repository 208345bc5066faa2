// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.datatype;

import com.solvozo.base.application.ULCProxy;

/** Base of the data types: the error manager that shows their conversion errors. */
public abstract class ULCAbstractDataType extends ULCProxy implements IDataType
{
  private static final long serialVersionUID = 1L;

  private ULCAbstractErrorManager errorManager;

  protected ULCAbstractDataType(ULCAbstractErrorManager errorManager)
  {
    this.errorManager = errorManager;
  }

  public ULCAbstractErrorManager getErrorManager()
  {
    return errorManager;
  }

  public void setErrorManager(ULCAbstractErrorManager errorManager)
  {
    this.errorManager = errorManager;
    setStateUI("errorManager", errorManager);
  }

  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
    if (errorManager != null)
    {
      errorManager.upload();
      setStateUI("errorManager", errorManager);
    }
  }
}
