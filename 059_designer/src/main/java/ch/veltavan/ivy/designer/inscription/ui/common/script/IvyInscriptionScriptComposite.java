/*
 * Builds a borderless one-column composite whose only child is a script editor in code-block mode,
 * stretched to take all the space the parent gives it.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.script;

import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A multi-line script editor with the default browser actions, filling the composite.
 */
public class IvyInscriptionScriptComposite extends Composite
{
  public final IvyScriptEditor taskScript;

  public IvyInscriptionScriptComposite(Composite parent, int style)
  {
    super(parent, style);
    var gridLayout = new GridLayout(1, false);
    // Zero margins keep the editor flush with the parent's edges, so the composite adds no frame
    // of its own.
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    setLayout(gridLayout);

    // The editor is created with this composite as its parent, which puts it into the grid layout
    // set just above.
    taskScript = IvyInscriptionScript.createScript(this).modeCodeBlock().toScriptEditor();
    // Fill plus grab in both directions lets the editor take all extra width and height when the
    // composite is resized.
    taskScript.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
  }
}
