/*
 * Classpath container wizard page with nothing to configure. It shows only an explanatory label,
 * always finishes successfully, and returns a container entry for the fixed path
 * RULE_ENGINE_CONTAINER.
 */
package ch.veltavan.ivy.designer.rule.ui.extension.classpath;

import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class RuleEngineClasspathContainerPage extends WizardPage implements IClasspathContainerPage {

	public RuleEngineClasspathContainerPage() {
		super("Rule Engine Libraries");
		this.setTitle("Rule Engine Libraries");
		this.setMessage("Rule Engine Libraries contains all libraries necessary to execute your rules.");
	}

	@Override
	public void createControl(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		// A JFace wizard page must register its top-level control through setControl for the
		// wizard to display it.
		setControl(composite);
		GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);

		final Label label = new Label(composite, SWT.NONE);
		label.setText("There is nothing that can be configured here.");
	}

	@Override
	public boolean finish() {
		return true;
	}

	@Override
	public IClasspathEntry getSelection() {
		// A new entry is built on every call from the same constant path, so repeated calls yield
		// equivalent entries.
		Path fContainerPath = new Path("RULE_ENGINE_CONTAINER");
		return JavaCore.newContainerEntry(fContainerPath);
	}

	/**
	 * The passed entry is ignored, because getSelection always returns the same fixed container
	 * entry.
	 */
	@Override
	public void setSelection(IClasspathEntry containerEntry) {
	}

}
