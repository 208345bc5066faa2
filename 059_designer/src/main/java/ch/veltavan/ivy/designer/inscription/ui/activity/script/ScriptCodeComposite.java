/*
 * Lays out the code tab of a script step in one column with no margins or vertical gaps. An
 * IvyScript code-block editor takes all spare space, and below it sits a check box for running the
 * step without permission checks.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.script;

import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ScriptCodeComposite extends Composite {

  public final IvyScriptEditor scriptEditor;
  public final Button executeAsSystemCheckbox;

  public ScriptCodeComposite(Composite parent) {
    super(parent, SWT.NONE);
    var gridLayout = new GridLayout(1, true);
    gridLayout.verticalSpacing = 0;
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    setLayout(gridLayout);

    scriptEditor = IvyScriptEditor.create(this).modeCodeBlock().toScriptEditor();
    // The editor grabs extra space both horizontally and vertically, which pushes the check box to
    // the bottom.
    scriptEditor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 2));

    executeAsSystemCheckbox = new Button(this, SWT.CHECK);
    // The check box keeps its natural size and is aligned to the bottom of its cell.
    executeAsSystemCheckbox.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, false, false, 1, 1));
    executeAsSystemCheckbox
      .setText("Disable Permission Checks (Execute this Script Step as SYSTEM)");
  }
}
