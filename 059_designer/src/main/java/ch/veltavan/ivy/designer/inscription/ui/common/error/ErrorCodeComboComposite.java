/*
 * Lets the user pick an error code either by typing into a combo or by browsing a search dialog
 * opened from a toolbar button beside it. Typed text becomes a new ErrorCode only when it is not
 * blank and does not match the label of an entry already in the combo's input. The dialog writes
 * its choice back as the combo's selection. The dialog is created with the filter given at
 * construction and with whatever project was last passed to setIvyProject, which is null if none
 * was set.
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
import ch.veltavan.swt.listeners.ComboUserInputSelector;
import ch.veltavan.swt.widgets.ExtendableComboViewer;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Consists of a Combo and a ToolBar to choose a specific error code via a dialog
 */
public class ErrorCodeComboComposite extends Composite {

  /**
   * Public so callers can set its input and label provider; getInput casts that input to Object[],
   * so the input must be an array.
   */
  public final ExtendableComboViewer errorCode;
  /**
   * Passed unchanged to every dialog opened from the toolbar button.
   */
  private final ErrorCodeSearchDialog.ErrorCodeSearchFilter errorCodeSearchFilter;
  /**
   * Mutable, and read each time the dialog opens, so a later setIvyProject affects the next
   * browse.
   */
  private IIvyProject project;

  public ErrorCodeComboComposite(Composite parent, int style, ErrorCodeSearchDialog.ErrorCodeSearchFilter errorCodeSearchFilter) {
    super(parent, style);
    this.errorCodeSearchFilter = errorCodeSearchFilter;
    // Two columns, combo then toolbar, with all margins and spacing zeroed so the pair sits flush.
    GridLayout grid = new GridLayout(2, false);
    grid.marginBottom = 0;
    grid.marginWidth = 0;
    grid.marginHeight = 0;
    grid.horizontalSpacing = 0;
    grid.verticalSpacing = 0;
    setLayout(grid);

    errorCode = new ExtendableComboViewer(this, SWT.NONE);
    new ComboUserInputSelector(errorCode) {

      @Override
      protected Object toObject(String userText) {
        // The trimmed text is compared with existing labels, but the untrimmed text is passed to
        // the ErrorCode constructor; for example ' E1 ' with no entry labelled 'E1' yields new
        // ErrorCode(' E1 '). Blank text or an existing label returns null, so no new code is
        // created here.
        if (StringUtils.isNotBlank(userText) && !isExistingLabel(userText.trim())) {
          return new ErrorCode(userText);
        }
        return null;
      }

      private boolean isExistingLabel(String userText) {
        IBaseLabelProvider baseProvider = errorCode.getLabelProvider();
        // Labels can only be compared when the provider is a JFace LabelProvider; with any other
        // provider every non-blank text counts as new.
        if (baseProvider instanceof LabelProvider labels) {
          // Requires the viewer input to be set: a null input makes Arrays.stream throw.
          return Arrays.stream(ErrorCodeComboComposite.this.getInput())
                  .map(labels::getText)
                  .anyMatch(userText::equals);
        }
        return false;
      }
    };
    Combo combo = errorCode.getCombo();
    // Right-aligned and vertically filled, without taking extra horizontal space.
    combo.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true));
    // ArrayContentProvider matches the Object[] cast in getInput.
    errorCode.setContentProvider(ArrayContentProvider.getInstance());
    ToolBar toolbar = new ToolBar(this, SWT.HORIZONTAL);
    toolbar.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
    ToolItem btnErrorCodeChooser = new ToolItem(toolbar, SWT.FLAT);
    Image classImg = IconFactory.get(toolbar).getIvyException(Size.SIZE_16);
    btnErrorCodeChooser.setImage(classImg);
    btnErrorCodeChooser.addSelectionListener(SelectionAdapter.onWidgetSelected(() -> chooseErrorCode(toolbar.getShell())));
    btnErrorCodeChooser.setToolTipText("Error Code Browser");
  }

  public void setIvyProject(IIvyProject project) {
    this.project = project;
  }

  private void chooseErrorCode(Shell shell) {
    SelectionResult<EventCode<?>> result = ErrorCodeSearchDialog.create(shell, project)
        .withFilter(errorCodeSearchFilter).open();
    // Only an OK result whose selection is an ErrorCode changes the combo; a null result, a cancel
    // or another EventCode kind leaves it as it was.
    if (result != null && result.isOk() && result.getSelection() instanceof ErrorCode) {
      ErrorCode newCode = (ErrorCode)result.getSelection();
      errorCode.setSelection(new StructuredSelection(newCode));
    }
  }

  private Object[] getInput() {
    return (Object[])errorCode.getInput();
  }
}
