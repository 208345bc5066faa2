/*
 * Combines a single-line text field with a signal toolbar button. Pressing the button opens a
 * signal code search dialog, with macros excluded, for the project last given to setIvyProject. It
 * writes the raw text of the chosen code into the field. The field is public, so callers read or
 * bind its value directly, and the dialog changes the text only on an OK result.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.signal.widget;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SelectionResult;
import ch.veltavan.ivy.guiComponents.swt.dialogs.signal.SignalCodeSearchDialog;
import ch.veltavan.ivy.process.model.value.EventCode;
import ch.veltavan.ivy.process.model.value.SignalCode;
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

public class SignalCodeTextComposite extends Composite
{
  public final Text text;
  private IIvyProject project;

  public SignalCodeTextComposite(Composite parent, int style)
  {
    super(parent, style);

    GridLayout grid = new GridLayout(2, false);
    // Zero margins and spacing keep the field and button flush, so the composite lines up like a
    // plain text field inside its parent's grid.
    grid.marginHeight = 0;
    grid.horizontalSpacing = 0;
    grid.verticalSpacing = 0;
    grid.marginWidth = 0;
    setLayout(grid);

    text = new Text(this, SWT.BORDER);
    text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    ToolBar toolbar = new ToolBar(this, SWT.HORIZONTAL);
    toolbar.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
    var btnSignalCodeChooser = new ToolItem(toolbar, SWT.FLAT);

    Image classImg = (Image) IconFactory.get(toolbar).getIvySignal(Size.SIZE_16);
    btnSignalCodeChooser.setImage(classImg);
    btnSignalCodeChooser.addSelectionListener(SelectionAdapter.onWidgetSelected(() -> 
    {
      chooseSignalCode(toolbar.getShell());
    }));

  }

  /**
   * Until this is called, the project field is null and the dialog is created with a null project.
   */
  public void setIvyProject(IIvyProject project)
  {
    this.project = project;
  }

  private void chooseSignalCode(Shell shell)
  {
    final SelectionResult<EventCode<?>> result = SignalCodeSearchDialog.create(shell, project)
            .withFilter(SignalCodeSearchDialog.SignalCodeSearchFilter.createWithoutMacros())
            .open();
    // A null result or a result that is not OK leaves the current text untouched.
    if ((result != null) && (result.isOk()))
    {
      SignalCode newCode = toCode(result.getSelection());
      text.setText(newCode.getRawCode());
    }
  }

  /**
   * Any selection that is not a SignalCode, including null, maps to SignalCode.EMPTY, so the field
   * receives that code's raw text instead of failing on a cast.
   */
  private static SignalCode toCode(Object selection)
  {
    if (selection instanceof SignalCode)
    {
      return (SignalCode) selection;
    }
    return SignalCode.EMPTY;
  }

}
