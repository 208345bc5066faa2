/*
 * Wraps the attribute selector in a selection dialog titled "Attribute Browser". selectVar is the
 * one-call entry point: it creates the dialog, sets the variables as input, opens it, and returns
 * the chosen dotted path only when the user confirms with OK. The dialog's content only exists
 * after create(), so the setters that forward to it depend on that order.
 */
package ch.veltavan.ivy.designer.ui.attribute;

import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectionDialog;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SelectionDialogContent;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;

import java.util.Collection;
import java.util.Optional;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class SelectAttributeDialog extends AbstractSelectionDialog {
	private IvyScriptAttributeSelector selectorContent;
	private final String title;
	private final IProject project;

	public SelectAttributeDialog(Shell shell, String title, IProject project) {
		super(shell);
		this.title = title;
		this.project = project;
	}

	@Override
	protected SelectionDialogContent createSelectionDialogContent(Composite parent) {
		getShell().setText(title);
		// selectorContent stays null until this method runs during create(); setFilterPreset and
		// setFilter must not be called before then.
		selectorContent = new IvyScriptAttributeSelector(this, parent, SWT.NONE, project);
		return selectorContent;
	}

	public void setFilterPreset(String preset) {
		selectorContent.setFilterPreset(preset);
	}
	
	public void setFilter(ViewerFilter filter) {
		selectorContent.setFilter(filter);
	}
	
	public static SelectAttributeDialog createAttributeBrowserDialog(Shell parent, IProject project) {
		return new SelectAttributeDialog(parent, "Attribute Browser", project);
	}
	
	public static Optional<String> selectVar(Shell parent, IProject project, Collection<? extends IVariable> vars) {
		var dialog = SelectAttributeDialog.createAttributeBrowserDialog(parent, project);
		// create() must come before setInput, because create() builds the content that receives
		// the input.
		dialog.create();
		dialog.setInput(vars);
		if (dialog.open() == SelectAttributeDialog.OK) {
			var attribute = (String)dialog.getSelection();
			return Optional.of(attribute);
		}
		// Cancel or any other return code from open() gives an empty result.
		return Optional.empty();
	}

}
