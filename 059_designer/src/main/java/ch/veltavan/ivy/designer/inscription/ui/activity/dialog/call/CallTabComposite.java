/*
 * Lays out the Call tab as two expandable sections stacked in one column. The upper section holds
 * a UserDialogStartComposite for picking the dialog and its start method. The lower section holds
 * a mapping tree with code for the process-to-dialog data mapping. The main method shows the
 * composite alone in a test shell.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.dialog.call;

import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScript;
import ch.veltavan.ivy.guiComponents.swt.restricted.mapping.MappingTreeWithCode;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.widgets.BoldExpander;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class CallTabComposite extends Composite
{
  public final UserDialogStartComposite target;
  public final MappingTreeWithCode mappingTable;

  public CallTabComposite(Composite parent)
  {
    super(parent, SWT.NONE);
    setLayout(new GridLayout(1, false));

    var signatureExpander = new BoldExpander(this, SWT.NONE);
    // The signature section fills the width but does not grab vertical space, so it stays at its
    // natural height.
    signatureExpander.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    signatureExpander.setText("User Dialog Start");
    signatureExpander.setExpanded(true);
    target = new UserDialogStartComposite(signatureExpander);
    signatureExpander.setClient(target);

    var mappingExpander = new BoldExpander(this, SWT.NONE);
    // The mapping section grabs both directions, so it takes up all space the signature section
    // leaves.
    mappingExpander.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    mappingExpander.setText("Mapping of process to dialog data");
    mappingExpander.setExpanded(true);
    mappingTable = IvyInscriptionScript.createMappingTreeTableWithCode(mappingExpander);
    // Sets the mapping tree's layout type to SWT.VERTICAL.
    mappingTable.getLayout().type = SWT.VERTICAL;
    mappingExpander.setClient(mappingTable);
  }

  public static void main(String[] args)
  {
    // Opens the composite on its own inside a RootTestShell, without any model bound.
    RootTestShell.run(CallTabComposite::new);
  }

}
