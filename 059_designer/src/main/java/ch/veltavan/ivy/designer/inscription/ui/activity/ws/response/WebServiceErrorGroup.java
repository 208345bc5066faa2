/*
 * Builds the error handling section of a web service response: a titled group with a label on the
 * left and, on the right, a combo of error handlings beside a toolbar button. The button opens the
 * error code browser for the project last passed to setIvyProject. When an ErrorCode is accepted
 * there, a default IgnoreableExceptionConfig for it is selected in the combo. Callers fill and
 * read the combo through the public errorComboViewer.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.ws.response;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.guiComponents.swt.dialogs.error.ErrorCodeSearchDialog;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SelectionResult;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.EventCode;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.swt.events.SelectionAdapter;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.swt.widgets.ExtendableComboViewer;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Error handling section of the web service call response: the error that a failing call throws,
 * or that the failure is ignored.
 */
class WebServiceErrorGroup extends Composite
{
  public final IgnoreableExceptionComposite ignorableException;

  WebServiceErrorGroup(Composite parent, int style)
  {
    super(parent, style);
    GridLayout groupLayout = new GridLayout(1, true);
    groupLayout.verticalSpacing = 0;
    groupLayout.marginWidth = 0;
    groupLayout.marginHeight = 0;
    this.setLayout(groupLayout);

    Group grpError = new Group(this, SWT.NONE);
    // Two equal columns put the label in the left half and the error composite in the right half.
    grpError.setLayout(new GridLayout(2, true));
    grpError.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    grpError.setText("Error handling");

    Label lblError = new Label(grpError, SWT.NONE);
    lblError.setAlignment(SWT.LEFT);
    lblError.setText("On Error (Connection, Timeout, etc.)");

    ignorableException = new IgnoreableExceptionComposite(grpError, SWT.NONE);
    // The cell grabs horizontal space but the composite is right-aligned and not stretched, so the
    // combo and button sit at the right edge at their natural size.
    ignorableException.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
  }

  /**
   * A combo of the error handlings and a button that picks an error code of the project through
   * the error code browser.
   */
  static class IgnoreableExceptionComposite extends Composite
  {
    public final ExtendableComboViewer errorComboViewer;
    /**
     * Null until setIvyProject is called; chooseErrorCode hands whatever is stored here to the
     * dialog.
     */
    private IIvyProject project;

    IgnoreableExceptionComposite(Composite parent, int style)
    {
      super(parent, style);
      GridLayout grid = new GridLayout(2, false);
      grid.marginWidth = 0;
      grid.marginHeight = 0;
      // No spacing or margins keep the toolbar button directly beside the combo.
      grid.horizontalSpacing = 0;
      grid.verticalSpacing = 0;
      setLayout(grid);

      errorComboViewer = new ExtendableComboViewer(this, SWT.READ_ONLY);
      errorComboViewer.getCombo().setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true));
      ToolBar toolbar = new ToolBar(this, SWT.HORIZONTAL);
      toolbar.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
      ToolItem btnErrorCodeChooser = new ToolItem(toolbar, SWT.FLAT);
      btnErrorCodeChooser.setImage(IconFactory.get(toolbar).getIvyException(Size.SIZE_16));
      // The toolbar's shell parents the dialog, and the project is read only when the button is
      // pressed, so a later setIvyProject still takes effect.
      btnErrorCodeChooser.addSelectionListener(SelectionAdapter.onWidgetSelected(() -> chooseErrorCode(toolbar.getShell())));
      btnErrorCodeChooser.setToolTipText("Error Code Browser");
    }

    public void setIvyProject(IIvyProject project)
    {
      this.project = project;
    }

    private void chooseErrorCode(Shell shell)
    {
      SelectionResult<EventCode<?>> result = ErrorCodeSearchDialog.create(shell, project)
              .withFilter(ErrorCodeSearchDialog.ErrorCodeSearchFilter.createForThrower()).open();
      // Cancel and a selection that is no error code leave the combo unchanged.
      if (result != null && result.isOk() && result.getSelection() instanceof ErrorCode errorCode)
      {
        // The chosen code is wrapped by IgnoreableExceptionConfig.createDefault, and that config,
        // not the bare code, becomes the combo selection.
        errorComboViewer.setSelection(new StructuredSelection(IgnoreableExceptionConfig.createDefault(errorCode)));
      }
    }
  }
}
