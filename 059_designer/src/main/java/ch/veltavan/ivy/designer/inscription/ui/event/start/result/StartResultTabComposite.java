/*
 * Lays out the Result tab as a one-column grid with two bold expanders, both open from the start.
 * The first holds the output ParameterTable and grabs width only. The second holds a mapping tree
 * with code and grabs horizontal and vertical space, so it takes the remaining height.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.result;

import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScript;
import ch.veltavan.ivy.designer.inscription.ui.event.start.ParameterTable;
import ch.veltavan.ivy.guiComponents.swt.restricted.mapping.MappingTreeWithCode;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.table.ExpandableCompositeUtil;
import ch.veltavan.swt.widgets.BoldExpander;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class StartResultTabComposite extends Composite
{

  public final ParameterTable params;
  public final MappingTreeWithCode mappingTable;

  public StartResultTabComposite(Composite parent, ParameterTable.ParameterOptions options)
  {
    super(parent, SWT.NONE);
    setLayout(new GridLayout(1, false));

    BoldExpander paramsExpander = new BoldExpander(this, SWT.NONE);
    paramsExpander.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    paramsExpander.setText("Output Parameters");
    this.params = new ParameterTable(paramsExpander, SWT.NONE, options);
    this.params.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
    paramsExpander.setClient(this.params);
    paramsExpander.setExpanded(true);
    // ExpandableCompositeUtil links the size of the parameter table to its expander and to this
    // composite.
    ExpandableCompositeUtil.wireSizeUpdates(this, paramsExpander, this.params);

    BoldExpander mappingExpander = new BoldExpander(this, SWT.NONE);
    mappingExpander.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    mappingExpander.setText("Mapping process data to output parameters");
    mappingExpander.setExpanded(true);
    // The mapping tree is created with the expander as its parent before being set as the client,
    // and the same is done for the table above.
    this.mappingTable = IvyInscriptionScript.createMappingTreeTableWithCode(mappingExpander);
    this.mappingTable.getLayout().type = 512;
    mappingExpander.setClient(this.mappingTable);
  }

  public static void main(String[] args)
  {
    // The default result-parameter options stand in for a real configurator's options when the
    // composite is shown on its own.
    RootTestShell.run(parent -> new StartResultTabComposite(parent, ParameterTable.ParameterOptions.defaultResultParameters()));
  }
}
