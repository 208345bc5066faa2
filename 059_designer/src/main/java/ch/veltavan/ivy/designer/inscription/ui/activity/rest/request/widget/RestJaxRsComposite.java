/*
 * Builds a bordered "JAX-RS" group that holds an IvyScript editor in code block mode, exposed as
 * scriptEditor for the owner to bind.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget;

import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScript;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Group with the script that configures the JAX-RS client call before it is sent.
 */
public class RestJaxRsComposite extends Composite
{
  public final IvyScriptEditor scriptEditor;

  public RestJaxRsComposite(Composite parent, int style)
  {
    super(parent, style);

    // Zero margins and spacing let the group reach the composite's edges, so only the group's own
    // border and insets frame the editor.
    GridLayout baseLayout = new GridLayout(1, true);
    baseLayout.verticalSpacing = 0;
    baseLayout.marginWidth = 0;
    baseLayout.marginHeight = 0;
    this.setLayout(baseLayout);

    Group grpJaxRs = new Group(this, SWT.NONE);
    grpJaxRs.setLayout(new GridLayout(1, false));
    grpJaxRs.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    grpJaxRs.setText("JAX-RS");

    scriptEditor = IvyInscriptionScript.createScript(grpJaxRs).modeCodeBlock().toScriptEditor();
    // Filling and grabbing in both directions lets the editor grow with the group, which itself
    // fills the composite.
    scriptEditor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
  }
}
