/*
 * Holds the outcome of a selection dialog: cancel() gives a result without a selection, and
 * ok(selection) gives one holding the chosen value, which may itself be null.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.search;

public class SelectionResult<T>
{
  private boolean ok = false;
  private final T selection;
    
  private SelectionResult()
  {
    selection = null;
    ok = false;
  }
  
  private SelectionResult(T selection)
  {
    this.selection = selection;
    this.ok = true;
  }
    
  public static <T> SelectionResult<T> cancel()
  {
    return new SelectionResult<>();
  }
      
  public static <T> SelectionResult<T> ok(T selection)
  {
    return new SelectionResult<>(selection);
  }
  
  public T getSelection()
  {
    // Callers must check isOk first, because reading the selection of a cancelled result throws.
    if (!ok)
    {
      throw new IllegalStateException("There is no selection available because the selection dialog was canceled");
    }
    return selection;
  }

  public boolean isOk()
  {
    return ok;
  }

  public boolean isCancel()
  {
    return !isOk();
  }
}
