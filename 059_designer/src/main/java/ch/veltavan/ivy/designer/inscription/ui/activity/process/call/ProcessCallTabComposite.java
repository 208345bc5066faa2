/*
 * Lays out the process call tab as two expanders in a one-column grid. The upper "Process start"
 * expander holds the process and start selectors and keeps its height, while the lower mapping
 * expander holds the mapping tree with code and takes the remaining space. Both open expanded.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.process.call;

import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScript;
import ch.veltavan.ivy.guiComponents.swt.restricted.mapping.MappingTreeWithCode;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.widgets.BoldExpander;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ProcessCallTabComposite extends Composite {

  public final ProcessStartComposite target;
  public final MappingTreeWithCode mappingTable;

  public ProcessCallTabComposite(Composite parent) {
    super(parent, SWT.NONE);
    setLayout(new GridLayout(1, false));

    var signatureExpander = new BoldExpander(this, SWT.NONE);
    signatureExpander.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    signatureExpander.setText("Process start");
    signatureExpander.setExpanded(true);

    {
      target = new ProcessStartComposite(signatureExpander);
      signatureExpander.setClient(target);
    }

    var mappingExpander = new BoldExpander(this, SWT.NONE);
    mappingExpander.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    mappingExpander.setText("Mapping of process to sub process data");
    mappingExpander.setExpanded(true);

    {
      // Setting the mapping widget's layout type to vertical arranges its children top to bottom
      // inside the expander.
      mappingTable = IvyInscriptionScript.createMappingTreeTableWithCode(mappingExpander);
      mappingTable.getLayout().type = SWT.VERTICAL;
      mappingExpander.setClient(mappingTable);
    }
  }

  /**
   * Opens the composite on its own in a shell through RootTestShell, with no model bound, so only
   * the layout is shown.
   */
  public static void main(String[] args) {
    RootTestShell.run(ProcessCallTabComposite::new);
  }
}
