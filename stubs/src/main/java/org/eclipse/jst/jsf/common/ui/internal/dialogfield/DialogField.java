// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.ui.internal.dialogfield;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/** A labelled input of a property form that fills a number of columns of a grid. */
public interface DialogField
{
  /** creates the field's controls in the parent (one per column) */
  Control[] doFillIntoGrid(FormToolkit toolkit, Composite parent, int nColumns);

  int getNumberOfControls();

  /** lets the input take the extra width of the row */
  void handleGrabHorizontal();

  void setLabelText(String labelText);

  void setToolTip(String toolTip);

  String getToolTip();

  void setRequired(boolean required);

  boolean isRequired();

  boolean setFocus();

  void setEnabled(boolean enabled);

  boolean isEnabled();

  void setDialogFieldApplyListener(IDialogFieldApplyListener listener);

  /** data that the field's user attached under the key, or null */
  Object getAttachedData(Object key);

  void putAttachedData(Object key, Object value);

  /** the shell of the field's controls (the active shell before they exist) */
  Shell getShell();
}
