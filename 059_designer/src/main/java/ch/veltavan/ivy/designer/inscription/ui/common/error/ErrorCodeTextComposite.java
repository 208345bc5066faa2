/*
 * Pairs a bordered text field with a toolbar button that opens the error code search dialog and
 * writes the chosen code's raw text into the field. The dialog uses the filter given at
 * construction and the project last set through setIvyProject. Unlike the combo variant, any OK
 * result updates the field: a selection that is not an ErrorCode is written as the catch-all code.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.error;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.guiComponents.swt.dialogs.error.ErrorCodeSearchDialog;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SelectionResult;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.EventCode;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.swt.events.SelectionAdapter;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ErrorCodeTextComposite extends Composite {

  /**
   * Public so callers can bind or read the raw code text directly; chooseErrorCode overwrites its
   * content.
   */
  public final Text text;
  private final ErrorCodeSearchDialog.ErrorCodeSearchFilter errorCodeSearchFilter;
  private IIvyProject project;

  public ErrorCodeTextComposite(Composite parent, int style, ErrorCodeSearchDialog.ErrorCodeSearchFilter errorCodeSearchFilter) {
    super(parent, style);
    this.errorCodeSearchFilter = errorCodeSearchFilter;
    // Two columns, text field then toolbar, with zero margins and spacing.
    GridLayout gridLayout = new GridLayout(2, false);
    gridLayout.verticalSpacing = 0;
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    gridLayout.horizontalSpacing = 0;
    this.setLayout(gridLayout);

    text = new Text(this, SWT.BORDER);
    // The text takes the free width; the toolbar keeps its preferred size.
    text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    ToolBar toolbar = new ToolBar(this, SWT.HORIZONTAL);
    toolbar.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
    ToolItem btnErrorCodeChooser = new ToolItem(toolbar, SWT.FLAT);
    Image classImg = IconFactory.get(toolbar).getIvyException(Size.SIZE_16);
    btnErrorCodeChooser.setImage(classImg);
    btnErrorCodeChooser.addSelectionListener(SelectionAdapter.onWidgetSelected(() -> chooseErrorCode(toolbar.getShell())));
  }

  private void chooseErrorCode(Shell shell) {
    SelectionResult<EventCode<?>> result = ErrorCodeSearchDialog.create(shell, project)
        .withFilter(errorCodeSearchFilter).open();
    // A null result or a cancel leaves the text untouched.
    if (result != null && result.isOk()) {
      ErrorCode newCode = toCode(result.getSelection());
      text.setText(newCode.getRawCode());
    }
  }

  /**
   * Maps any selection that is not an ErrorCode, including null, to ErrorCode.CATCH_ALL, so an OK
   * result always yields a code to write.
   */
  private ErrorCode toCode(Object selection) {
    if (selection instanceof ErrorCode) {
      return (ErrorCode)selection;
    }
    return ErrorCode.CATCH_ALL;
  }

  /**
   * Read at each dialog open; until this is called the dialog receives null.
   */
  public void setIvyProject(IIvyProject project) {
    this.project = project;
  }
}
