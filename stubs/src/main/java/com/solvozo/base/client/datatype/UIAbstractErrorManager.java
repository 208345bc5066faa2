// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client.datatype;

import javax.swing.JComponent;

import com.solvozo.base.client.UIProxy;
import com.solvozo.base.shared.ErrorObject;

/** Shows input errors on components; the error shown per component is kept. */
public abstract class UIAbstractErrorManager extends UIProxy
{
  private final java.util.Map<JComponent, ErrorObject> errors = new java.util.WeakHashMap<>();

  /** shows the error on the component (null: the component has no error any more) */
  public void showError(JComponent component, ErrorObject error)
  {
    if (error == null)
    {
      errors.remove(component);
    }
    else
    {
      errors.put(component, error);
    }
    visualizeError(component, error);
  }

  /** the error shown on the component, or null */
  public ErrorObject getError(JComponent component)
  {
    return errors.get(component);
  }

  protected abstract void visualizeError(JComponent component, ErrorObject error);
}
