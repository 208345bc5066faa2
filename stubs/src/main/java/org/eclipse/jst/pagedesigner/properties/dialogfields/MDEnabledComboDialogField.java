// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.properties.dialogfields;

import org.eclipse.jst.jsf.common.ui.internal.dialogfield.StyleComboDialogField;

/** The combo field of an attribute whose possible values the metadata may give. */
public class MDEnabledComboDialogField extends StyleComboDialogField
{
  public MDEnabledComboDialogField(int style)
  {
    super(style);
  }
}
