// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.ui.internal.dialogfield;

/** A field whose value is a text. */
public interface ISupportTextValue
{
  String getText();

  /** sets the text without telling the field's listeners */
  void setTextWithoutUpdate(String text);
}
