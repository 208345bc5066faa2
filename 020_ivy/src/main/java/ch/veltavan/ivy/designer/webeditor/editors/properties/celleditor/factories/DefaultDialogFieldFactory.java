/*
 * Creates preconfigured page-designer dialog fields: a labelled style combo, and a wrapper that
 * attaches the system default binding handler and its two images to any given field.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.factories;

import org.eclipse.jst.jsf.common.ui.internal.dialogfield.DialogField;
import org.eclipse.jst.jsf.common.ui.internal.dialogfield.StyleComboDialogField;
import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;
import org.eclipse.jst.pagedesigner.meta.EditorCreator;
import org.eclipse.jst.pagedesigner.meta.IBindingHandler;
import org.eclipse.jst.pagedesigner.ui.dialogfields.DialogFieldWrapper;

@SuppressWarnings("restriction")
public final class DefaultDialogFieldFactory
{

  private DefaultDialogFieldFactory()
  {
    // hidden
  }

  /**
   * Returns a new instance on every call. The class holds no fields, so any instance behaves the
   * same.
   */
  public static DefaultDialogFieldFactory getInstance()
  {
    return new DefaultDialogFieldFactory();
  }

  public StyleComboDialogField createStyleComboDialogField(final IPropertyPageDescriptor ppd)
  {
    // The label is the attribute name followed by a colon; for an attribute named value it reads
    // "value:".
    final StyleComboDialogField dialogField = new StyleComboDialogField(0);
    dialogField.setLabelText(ppd.getAttributeName() + ":");
    return dialogField;
  }

  public DialogFieldWrapper createDialogFieldWrapper(final IPropertyPageDescriptor ppd, final DialogField dialogField)
  {
    final IBindingHandler handler = EditorCreator.getInstance().getSystemDefaultBindingHandler();
    return new DialogFieldWrapper(dialogField, handler.getImage(), handler.getDisabledImage(), ppd.getUri(),
            ppd.getTagName(), ppd, handler);
  }
}
