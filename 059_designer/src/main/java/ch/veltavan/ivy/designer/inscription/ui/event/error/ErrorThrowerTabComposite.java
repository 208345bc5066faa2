/*
 * Lays out the thrower's Error tab in two label-and-field rows: one for the error code, which uses
 * a search filter for throwers, and one for the error cause, given as an IvyScript expression.
 * Both widgets are public final fields so that ErrorThrowerTab can bind them after construction.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.error;

import ch.veltavan.ivy.designer.ide.actions.AttributeBrowserAction;
import ch.veltavan.ivy.designer.ide.actions.DatatypeBrowserAction;
import ch.veltavan.ivy.designer.ide.actions.FunctionBrowserAction;
import ch.veltavan.ivy.designer.inscription.ui.common.error.ErrorCodeTextComposite;
import ch.veltavan.ivy.guiComponents.swt.dialogs.error.ErrorCodeSearchDialog;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.IIvyScriptBrowserActionProvider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ErrorThrowerTabComposite extends Composite {

  public final ErrorCodeTextComposite errorCode;
  public final IvyScriptEditor errorCause;

  public ErrorThrowerTabComposite(Composite parent) {
    super(parent, SWT.NONE);
    setLayout(new GridLayout(2, false));
    Label lblErrorCode = new Label(this, SWT.NONE);
    lblErrorCode.setAlignment(SWT.LEFT);
    lblErrorCode.setText("Error Code to throw");
    errorCode = new ErrorCodeTextComposite(this, SWT.NONE, ErrorCodeSearchDialog.ErrorCodeSearchFilter.createForThrower());
    // The cast relies on ErrorCodeTextComposite using a GridLayout. Zeroing its margins and
    // spacing lines the inner field up flush with the label column.
    GridLayout gridLayout = (GridLayout) errorCode.getLayout();
    gridLayout.verticalSpacing = 0;
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    gridLayout.horizontalSpacing = 0;
    // The code field fills its cell but does not grab extra width, unlike the cause editor below
    // it.
    errorCode.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

    Label lblErrorCause = new Label(this, SWT.NONE);
    lblErrorCause.setAlignment(SWT.LEFT);
    lblErrorCause.setText("Error Cause");
    // The cause editor offers attribute, datatype and function browsers, and uses the small style
    // that can grow from one line to several.
    errorCause = IvyScriptEditor.create(this)
            .actions(new IIvyScriptBrowserActionProvider[] {AttributeBrowserAction.PROVIDER,
                     DatatypeBrowserAction.PROVIDER,
                     FunctionBrowserAction.PROVIDER})
            .styleSmallSingleMultiLine()
            .toScriptEditor();
    // The cause editor grabs horizontal space, so it takes the remaining width of the tab.
    errorCause.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
  }
}
