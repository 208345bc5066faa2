/*
 * Shows a confirmation dialog that asks whether to go on despite an error, and can reveal the
 * error text on request. openConfirmDialog builds the dialog with OK, Cancel and Show Details
 * buttons and reports whether OK was chosen. Pressing the details button leaves the dialog open.
 * toggleDetailsArea then adds or disposes a scrolling text control that holds the error, and grows
 * or shrinks the shell by the change in content height.
 */
package ch.veltavan.ivy.designer.webserviceui.restricted.generator;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("restriction")
class GeneratorErrorConfirmDialog extends MessageDialog
{
  private static final int TEXT_LINE_COUNT = 15;
  private final String error;
  /**
   * Position of the details button in the label array. MessageDialog also passes this position as
   * the pressed button id, so with the three labels given here it is 2.
   */
  private final int detailsButtonIndex;
  private Text text;

  private GeneratorErrorConfirmDialog(Shell parentShell, String dialogTitle, String message, String error)
  {
    super(parentShell, dialogTitle, null, message, MessageDialog.CONFIRM, new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL, IDialogConstants.SHOW_DETAILS_LABEL}, 0);
    this.error = error;
    detailsButtonIndex = ArrayUtils.indexOf(getButtonLabels(), IDialogConstants.SHOW_DETAILS_LABEL);
  }
  
  @Override
  protected void buttonPressed(int id) {
	  // MessageDialog reports button indices here, so the details index is caught to keep the
	  // dialog open. Every other index closes the dialog with that index as the return code.
	  if(id == detailsButtonIndex) {
		  toggleDetailsArea();
	  }
	  else {
		  super.buttonPressed(id);
	  }
  }
  
  private void toggleDetailsArea()
	{
		Point windowSize = getShell().getSize();
		// Content height is measured before and after the change, and only the difference is added
		// to the current shell height, so the width and any user-set size are kept. For example, a
		// shell 300 high whose content grows from 200 to 440 becomes 540 high.
		Point oldSize = getContents().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		if(text != null)
		{
			text.dispose();
			text = null;
			getButton(detailsButtonIndex).setText(IDialogConstants.SHOW_DETAILS_LABEL);
		}
		else
		{
			createDropDownText((Composite)getContents());
			getButton(detailsButtonIndex).setText(IDialogConstants.HIDE_DETAILS_LABEL);
		}
		Point newSize = getContents().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		getShell().setSize(new Point(windowSize.x,
				windowSize.y + (newSize.y - oldSize.y)));
	}

	/**
	 * Adds the text control showing the error details.
	 * 
	 * @param parent
	 *            the parent
	 */
	protected void createDropDownText(Composite parent) {
		
		// create the text
	    text = new Text(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		text.setFont(parent.getFont());
		text.setText(error);

		// create the layout
		GridData data = new GridData(GridData.FILL_BOTH);
		// resize the text control based on the number of lines
		data.heightHint = text.getLineHeight() * TEXT_LINE_COUNT;
		data.horizontalSpan = 2;
		text.setLayoutData(data);

	}
	
	static boolean openConfirmDialog(Shell parentShell, String dialogTitle, String message, String error) {
		GeneratorErrorConfirmDialog dialog = new GeneratorErrorConfirmDialog(parentShell, dialogTitle, message, error);
		
		// OK is the first label, so its index 0 equals Dialog.OK. Cancel at index 1, or any other
		// return code, gives false.
		if (dialog.open() == Dialog.OK) {
			return true;
		}
		else {
			return false;
		}
	}

}
