/*
 * Builds a two-column panel with a "Signal Code" label next to an IvyScript macro editor whose
 * action toolbar always shows an attribute browser and a signal chooser. The editor is kept in a
 * public final field so the owning tab can bind or read it after construction.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.signal.widget;

import ch.veltavan.ivy.designer.ide.actions.AttributeBrowserAction;
import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScript;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.IIvyScriptBrowserActionProvider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SignalBoundaryTabComposite extends Composite
{
  public final IvyScriptEditor signalCode;

  public SignalBoundaryTabComposite(Composite parent)
  {
    super(parent, SWT.NONE);
    GridLayout layout = new GridLayout(2, false);
    setLayout(layout);

    Label lblSignalCode = new Label(this, SWT.NONE);
    lblSignalCode.setAlignment(SWT.LEFT);
    lblSignalCode.setText("Signal Code");

    // The chooser added here comes from SignalChooseAction.Provider, which replaces the whole
    // editor text with the picked signal code rather than inserting at the caret.
    signalCode = IvyInscriptionScript.createMacro(this)
            .actions(new IIvyScriptBrowserActionProvider[] {
                    AttributeBrowserAction.PROVIDER,
                    new SignalChooseAction.Provider()})
            .actionsToolbarAlwaysVisible()
            .toScriptEditor();

    // The editor grabs extra width but not extra height, so it keeps its preferred height in the
    // tab.
    signalCode.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
  }

}
