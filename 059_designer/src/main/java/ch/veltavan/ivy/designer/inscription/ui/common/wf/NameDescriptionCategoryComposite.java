/*
 * Two-column form with labeled Name, Description and Category editors, each label on the left and
 * its editor filling the rest of the row. Name and Description are macro script editors, with
 * Description styled as a small multi-line field. Category is built by
 * IvyInscriptionScript.createCategory for the given usage type. The editors are public so owners
 * such as CaseTabComposite and CaseTab can place them and bind them to model values.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.wf;

import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScript;
import ch.veltavan.ivy.guiComponents.swt.dialogs.category.UsageType;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class NameDescriptionCategoryComposite extends Composite
{
	public final IvyScriptEditor nameEditor;
	public final IvyScriptEditor descriptionEditor;
	public final IvyScriptEditor categoryEditor;
  public final UsageType categoryUsageType;

	public NameDescriptionCategoryComposite(Composite parent, UsageType categoryUsageType)
	{
		super(parent, SWT.NONE);

		this.categoryUsageType = categoryUsageType;

		// Every label takes one cell and the next control the second cell, so each label and
		// editor pair forms one row.
		this.setLayout(new GridLayout(2, false));

		var nameLabel = new Label(this, SWT.NONE);
		nameLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
		nameLabel.setText("Name");

		nameEditor = IvyInscriptionScript.createMacro(this).toScriptEditor();
		// Each editor fills horizontally and grabs extra width but not extra height, and is
		// top-aligned so a taller editor grows downward from its label's row.
		nameEditor.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));

		var descriptionLabel = new Label(this, SWT.NONE);
		descriptionLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
		descriptionLabel.setText("Description");

		descriptionEditor = IvyInscriptionScript.createMacro(this).styleSmallMultiLine().toScriptEditor();
		descriptionEditor.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));

		var categoryLabel = new Label(this, SWT.NONE);
		categoryLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
		categoryLabel.setText("Category");

		// Unlike the two macro editors, the category editor is created with the usage type passed
		// to this composite, for example UsageType.CASE from CaseTabComposite.
		categoryEditor = IvyInscriptionScript.createCategory(this, categoryUsageType);
		categoryEditor.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
	}

}
