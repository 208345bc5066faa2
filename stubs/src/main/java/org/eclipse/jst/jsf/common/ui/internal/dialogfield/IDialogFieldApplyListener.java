// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.ui.internal.dialogfield;

/** Hears that the value of a dialog field was applied. */
public interface IDialogFieldApplyListener
{
  void dialogFieldApplied(DialogField field);
}
