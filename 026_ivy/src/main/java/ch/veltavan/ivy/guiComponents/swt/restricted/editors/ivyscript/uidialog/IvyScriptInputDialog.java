/*
 * Shows a resizable modal dialog holding a new script editor that copies the base editor's model,
 * F2 style, actions and modus. The dialog starts from the base editor's text, and a document
 * listener copies each edit into fValue. getValue then picks the edited or the initial text from
 * the return code.
 */
package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.uidialog;

import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditorBuilder;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editormodus.IvyScriptEditorMacroModus;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editormodus.IvyScriptEditorStandardModus;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Dialog to edit IvyScript values.
 */
public class IvyScriptInputDialog extends MessageDialog
{
  /**
   * Fixed 500x400 start size, returned by getInitialSize.
   */
  private static final Point SIZE = new Point(500, 400);

  private final IvyScriptEditor baseEditor;
  private final String fInitValue;
  private String fValue;
  private IvyScriptEditor fValueEditor;

  /**
   * IvyScriptInputDialog constructor.
   * @param baseEditor editor whose text, model and modus are taken over
   */
  public IvyScriptInputDialog(IvyScriptEditor baseEditor)
  {
    // Title only, no image or message; OK is button index 0 and the default button, Cancel index
    // 1, which matches Window.OK and Window.CANCEL.
    super(baseEditor.getShell(),
            "IvyScript editor",
            null,
            null,
            MessageDialog.NONE, new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL },
            0);
    setShellStyle(super.getShellStyle() | SWT.RESIZE | SWT.MAX);
    this.baseEditor = baseEditor;
    // Both start as the base text; fInitValue is never changed and serves as the cancel result.
    fValue = baseEditor.getText();
    fInitValue = baseEditor.getText();
  }

  /**
   * Returns the string typed into this input dialog.
   * 
   * @return the input string
   */
  public String getValue()
  {
    // SWT.DEFAULT is the code MessageDialog sets when the shell is closed without a button, so
    // closing the window keeps the edits like OK.
    if (getReturnCode() == OK || getReturnCode() == SWT.DEFAULT)
    {
      return fValue;
    }
    else if (getReturnCode() == Window.CANCEL)
    {
      return fInitValue;
    }

    // Any other return code yields null.
    return null;
  }

  @Override
  protected Control createCustomArea(Composite parent)
  {
    GridData gridData = new GridData();
    gridData.horizontalAlignment = GridData.FILL;
    gridData.grabExcessHorizontalSpace = true;
    gridData.grabExcessVerticalSpace = true;
    gridData.verticalAlignment = GridData.FILL;
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 1;

    final Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayoutData(gridData);
    composite.setLayout(gridLayout);

    createEditor(composite);

    return composite;
  }

  private void createEditor(Composite parent)
  {
    GridData editorGridData = new GridData();
    editorGridData.horizontalAlignment = GridData.FILL;
    editorGridData.grabExcessHorizontalSpace = true;
    editorGridData.grabExcessVerticalSpace = true;
    editorGridData.verticalAlignment = GridData.FILL;

    // The new editor is built from baseEditor's settings, not from this dialog's fields.
    fValueEditor = createEditor(parent, baseEditor);

    fValueEditor.setInsideModalDialog(true);
    fValueEditor.setLayoutData(editorGridData);

    // Seeds the editor with the text captured in the constructor.
    fValueEditor.setText(fValue);

    final Document document = fValueEditor.getDocument();
    fValueEditor.startValidation();
    // Copying into fValue keeps the edited text readable through getValue after the dialog and its
    // widgets are gone.
    document.addDocumentListener(new IDocumentListener()
    {
      @Override
      public void documentAboutToBeChanged(DocumentEvent event)
      {
        // ignore
      }

      @Override
      public void documentChanged(DocumentEvent event)
      {
        fValue = fValueEditor.getDocument().get();
      }
    });

  }

  @Override
  protected Point getInitialSize()
  {
    return SIZE;
  }

  private IvyScriptEditor createEditor(Composite parent, IvyScriptEditor baseEditor)
  {
    // Uses the base editor's F2 style instead of its normal one.
    IvyScriptEditorBuilder builder = IvyScriptEditor.create(parent)
        .model(baseEditor.getScriptModel())
        .style(baseEditor.getEditorStyle().getStyleOnF2())
        .actions(baseEditor.getBrowserActionProviders());

    // The modus is cast to the type matching the base editor's mode, so a modus of another type
    // would throw ClassCastException.
    if (baseEditor.isMacroMode())
    {
      builder = builder.macroModus((IvyScriptEditorMacroModus) baseEditor.getIvyScriptEditorModus());
    }
    else
    {
      builder = builder.scriptModus((IvyScriptEditorStandardModus) baseEditor.getIvyScriptEditorModus());
    }

    return builder.toScriptEditor();
  }

}
