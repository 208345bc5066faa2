/*
 * Edits a style-type attribute through a StyleDialog built on the element's CSS style declaration
 * for that attribute. A ChangeStyleCommand writes the edited context back to the element, but only
 * when the dialog returns 0 and the property context reports a change. The attribute is then read
 * back, so the cell receives the updated style after a change and the unchanged one otherwise.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.css;

import ch.veltavan.ivy.designer.webeditor.editors.properties.command.ChangeStyleCommand;

import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;
import org.eclipse.jst.pagedesigner.properties.celleditors.CSSStyleDeclarationFactory;
import org.eclipse.jst.pagedesigner.properties.celleditors.EditableDialogCellEditor;
import org.eclipse.jst.pagedesigner.ui.dialogs.StyleDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSStyleDeclaration;
import org.eclipse.wst.css.core.internal.util.declaration.CSSPropertyContext;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;

public class CSSDialogCellEditor extends EditableDialogCellEditor
{
  private final IDOMElement fElement;
  private final IPropertyPageDescriptor fAttribute;

  public CSSDialogCellEditor(Composite parent, IPropertyPageDescriptor attribute, IDOMElement element)
  {
    super(parent);
    fElement = element;
    fAttribute = attribute;
  }

  @Override
  protected Object openDialogBox(Control cellEditorWindow)
  {
    ICSSStyleDeclaration styleDeclaration = CSSStyleDeclarationFactory.getInstance().getStyleDeclaration(fElement,
            fAttribute.getAttributeName());
    PreferenceManager manager = new PreferenceManager();
    Shell shell = cellEditorWindow.getShell();
    CSSPropertyContext context = new CSSPropertyContext(styleDeclaration);
    StyleDialog dialog = new StyleDialog(shell, manager, fElement, context);
    // StyleDialog.open returns 0 for OK in JFace, so a confirmed dialog with no edits leaves the
    // element untouched.
    if ((dialog.open() == 0) && context.isModified())
    {
      // The command runs before the value is read below, so the new style is returned.
      ChangeStyleCommand c = new ChangeStyleCommand(fElement, fAttribute.getAttributeName(), context);
      c.execute();
    }
    // A null element or a missing attribute yields an empty string instead of null.
    String style = fElement == null ? null : fElement.getAttribute(fAttribute.getAttributeName());
    return style == null ? "" : style;
  }
}
