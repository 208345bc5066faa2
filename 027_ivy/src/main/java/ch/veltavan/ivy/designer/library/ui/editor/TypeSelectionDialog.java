/*
 * Java type selection dialog built on JDT's filtered types selection dialog. A static factory sets
 * the default message, initial filter pattern, title and blocking mode in one call. Callers can
 * also record a type in the dialog's selection history, which makes it appear among the recently
 * accessed types.
 */
package ch.veltavan.ivy.designer.library.ui.editor;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.internal.core.search.JavaSearchTypeNameMatch;
import org.eclipse.jdt.internal.ui.JavaUIMessages;
import org.eclipse.jdt.internal.ui.dialogs.FilteredTypesSelectionDialog;
import org.eclipse.jdt.ui.dialogs.TypeSelectionExtension;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.widgets.Shell;

public class TypeSelectionDialog extends FilteredTypesSelectionDialog
{

  /**
   * The style argument is passed to the constructor as the element kinds to search for, and
   * multipleSelection decides whether several types can be chosen.
   */
  public static TypeSelectionDialog createTypeDialog(Shell parent, IRunnableContext context, 
          IJavaSearchScope scope, int style, 
          boolean multipleSelection,
          String filter, TypeSelectionExtension extension, String title, 
          boolean blockOnOpen)
  {
          TypeSelectionDialog dialog = new TypeSelectionDialog(parent, multipleSelection, context, scope, style, extension);
          dialog.setMessage(JavaUIMessages.JavaUI_defaultDialogMessage);
          dialog.setInitialPattern(filter);
          dialog.setTitle(title);
          dialog.setBlockOnOpen(blockOnOpen);
          return dialog;
  }

  public TypeSelectionDialog(Shell shell, boolean multi, IRunnableContext context, IJavaSearchScope scope,
          int elementKinds, TypeSelectionExtension extension)
  {
    super(shell, multi, context, scope, elementKinds, extension);
  }

  public void addToAccessHistory(IType feature) throws JavaModelException
  {
    // The history stores search matches, so the type is wrapped together with its modifier flags.
    // A JavaModelException from getFlags is passed on to the caller.
    getSelectionHistory().accessed(
            new JavaSearchTypeNameMatch(feature, feature.getFlags()));
  }

  @Override
  public int open()
  {
    // Delegates unchanged and returns the dialog's return code.
    return super.open();
  }

}
