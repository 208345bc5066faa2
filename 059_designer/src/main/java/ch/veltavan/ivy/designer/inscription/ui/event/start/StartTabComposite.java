/*
 * Lays out the start event tab as two expanded sections stacked vertically. The first is a
 * signature section holding the element name field and the parameter table, and the second is a
 * code-backed mapping tree that takes the remaining space. The signature section's size updates
 * are wired to the parameter table. The nested signature composite filters the name field so none
 * of the listed escape characters can be typed or pasted. A spacer in its third column follows the
 * width of the parameter table's toolbar.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start;

import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScript;
import ch.veltavan.ivy.designer.inscription.ui.event.start.ParameterTable.ParameterOptions;
import ch.veltavan.ivy.guiComponents.swt.restricted.mapping.MappingTreeWithCode;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.table.ExpandableCompositeUtil;
import ch.veltavan.swt.widgets.BoldExpander;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;

public class StartTabComposite extends Composite
{
  public final StartSignatureComposite signature;
  public final MappingTreeWithCode mappingTable;

  public StartTabComposite(Composite parent, ParameterOptions paramsOption)
  {
    super(parent, SWT.NONE);
    setLayout(new GridLayout(1, false));

    BoldExpander signatureExpander = new BoldExpander(this, SWT.NONE);
    signatureExpander.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    signatureExpander.setText("Signature");
    signatureExpander.setExpanded(true);
    signature = new StartSignatureComposite(signatureExpander, paramsOption);
    signatureExpander.setClient(signature);
    ExpandableCompositeUtil.wireSizeUpdates(this, signatureExpander, signature.params);

    BoldExpander mappingExpander = new BoldExpander(this, SWT.NONE);
    // Only the mapping section grabs vertical space, so the signature section keeps its preferred
    // height at the top.
    mappingExpander.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    mappingExpander.setText("Mapping of input parameters to process data");
    mappingExpander.setExpanded(true);
    mappingTable = IvyInscriptionScript.createMappingTreeTableWithCode(mappingExpander);
    mappingTable.getLayout().type = SWT.VERTICAL;
    mappingExpander.setClient(mappingTable);
  }

  public static class StartSignatureComposite extends Composite
  {
    public final Text name;
    public final ParameterTable params;
    
    /**
     * Each entry is a single character, matched against each character entered into the name field.
     */
    private final List<String> escapers = Arrays.asList("(", ")", " ", ".", ",", "<", ">");

    public StartSignatureComposite(Composite parent, ParameterOptions options)
    {
      super(parent, SWT.NONE);
      GridLayout layout = new GridLayout(3, false);
      layout.marginWidth = 0;
      setLayout(layout);

      name = new Text(this, SWT.BORDER);
      // The name field spans two of the three columns, the spacer fills the third, and the
      // parameter table spans all three on the next row.
      name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
      suppressKeys();

      // spacer that takes the width of the parameter table's action bar
      new Composite(this, SWT.NONE)
      {
        @Override
        public Point computeSize(int wHint, int hHint, boolean changed)
        {
          Point size = super.computeSize(wHint, hHint, changed);
          // The spacer is created before params is assigned, so computeSize can run while params
          // is still null; until then, or while the table has no children, the spacer keeps its
          // normal size.
          if ((params != null) && (params.getChildren().length >= 1))
          {
            ToolBar tableToolbar = params.getActionBar();
            // The grid's horizontal spacing already separates the name field from the spacer, so
            // it is subtracted: a 50 px toolbar with 5 px spacing gives a 45 px spacer, and the
            // name field ends 50 px short of the table's right edge.
            return new Point(tableToolbar.getSize().x - layout.horizontalSpacing, -1);
          }
          return size;
        }
      };
      params = new ParameterTable(this, SWT.NONE, options);
      params.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
    }

    /** Eliminates escape characters for the element name */
    private final void suppressKeys()
    {
      // A typed escaper character is vetoed through doit, and the inserted text, which also covers
      // paste, is rebuilt without any escaper; pasting "my.start(x)" inserts "mystartx".
      name.addVerifyListener(event -> {
        if (escapers.contains(Character.toString(event.character)))
        {
          event.doit = false;
        }
        StringBuilder filtered = new StringBuilder();
        for (char c : event.text.toCharArray())
        {
          if (!escapers.contains(Character.toString(c)))
          {
            filtered.append(c);
          }
        }
        event.text = filtered.toString();
      });
    }
  }
  
  /**
   * Opens the composite alone in a test shell using the default input parameter options.
   */
  public static void main(String[] args)
  {
    RootTestShell.run(parent -> new StartTabComposite(parent, ParameterOptions.defaultInputParameters()));
  }
}
