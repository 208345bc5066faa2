/*
 * Lays out the tester dialog's widgets in a scrollable composite split by a vertical sash. The top
 * pane holds a "Test data" group with a filterable mapping tree table, plus a centred Test button.
 * The bottom pane holds a bordered, scrollable styled text for results. The three widget fields
 * are package-private so the dialog can bind them to its UI model. The composite only builds
 * widgets and holds no state of its own.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.ws.call.test;

import ch.veltavan.ivy.awtGuiComponents.ivvScriptTrees.IvyClassIconProvider;
import ch.veltavan.ivy.guiComponents.swt.restricted.mapping.MappingTreeTableWithFilter;
import ch.veltavan.swt.layout.GridDataBuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.forms.widgets.SharedScrolledComposite;

public class WebServiceCallTestDialogComposite extends SharedScrolledComposite
{
  final MappingTreeTableWithFilter testDataMappings;
  final Button test;
  final StyledText result;

  public WebServiceCallTestDialogComposite(Composite parent)
  {
    super(parent, SWT.V_SCROLL | SWT.H_SCROLL);
    // With both directions expanded, the sash fills the visible area instead of keeping its
    // preferred size.
    setExpandHorizontal(true);
    setExpandVertical(true);

    SashForm scrollContent = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
    scrollContent.setLayout(new GridLayout(1, true));
    setContent(scrollContent);

    Composite top = new Composite(scrollContent, SWT.NONE);
    top.setLayout(new GridLayout(1, true));

    Group testDataGroup = new Group(top, SWT.NONE);
    testDataGroup.setText("Test data");
    testDataGroup.setLayoutData(GridDataBuilder.create().horizontalFill().verticalFill().toGridData());
    testDataGroup.setLayout(new GridLayout(1, false));

    testDataMappings = new MappingTreeTableWithFilter(testDataGroup, SWT.NONE);
    testDataMappings.setLayoutData(GridDataBuilder.create().horizontalFill().verticalFill().toGridData());
    testDataMappings.table.setMode(IvyClassIconProvider.Mode.PANEL);

    test = new Button(top, SWT.NONE);
    test.setLayoutData(GridDataBuilder.create().horizontalGrapSpace().horizontalAlignCenter().toGridData());
    // Spaces pad the label, so the button is wider than its text alone.
    test.setText("     Test     ");

    Composite bottom = new Composite(scrollContent, SWT.NONE);
    bottom.setLayout(new GridLayout(1, true));
    result = new StyledText(bottom, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
    result.setLayoutData(GridDataBuilder.create().horizontalFill().verticalFill().toGridData());

    scrollContent.setBackground(scrollContent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
    // Weights of 2 and 1 give the test data pane two thirds of the height and the results one
    // third, for example 400 and 200 pixels of a 600 pixel sash.
    scrollContent.setWeights(new int[] {2, 1});
  }
}
