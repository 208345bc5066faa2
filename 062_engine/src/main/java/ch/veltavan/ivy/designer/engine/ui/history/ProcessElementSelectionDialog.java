/*
 * Selection dialog with a caller-given title and a fixed 400 by 200 initial size. Its content is a
 * ProcessElementSelectionContent bound to this dialog, so opening an entry closes it.
 */
package ch.veltavan.ivy.designer.engine.ui.history;

import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectionDialog;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SelectionDialogContent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

class ProcessElementSelectionDialog extends AbstractSelectionDialog {
	private final String title;
	
	ProcessElementSelectionDialog(Shell shell, String title) {
		super(shell);
		this.title = title;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(400, 200);
	}

	@Override
	protected SelectionDialogContent createSelectionDialogContent(Composite parent) {
		// The title is set only when the content is created, because the shell exists by then.
		getShell().setText(title);
		
		return new ProcessElementSelectionContent(this, parent, SWT.NONE);
	}
}
