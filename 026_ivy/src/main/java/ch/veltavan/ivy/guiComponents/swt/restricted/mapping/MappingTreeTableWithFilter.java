/*
 * Lays out a mapping tree table under an optional search text field, with a vertical toolbar on
 * the right. The outer grid has two columns: a composite stacking the filter field above the
 * table, and the action button strip. The show-filter checkbox toggles the field and clears its
 * text when hidden; the expand and collapse buttons act on the table's viewer. The
 * onlyShowInscripted action is public and defines no run behaviour of its own.
 */
package ch.veltavan.ivy.guiComponents.swt.restricted.mapping;

import ch.veltavan.icons.IconType;
import ch.veltavan.icons.Size;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.swt.layout.GridDataBuilder;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class MappingTreeTableWithFilter extends Composite
{
  public final Text filterText;
  public final MappingTreeTable table;
  public final ActionButtonsComposite buttons;

  public MappingTreeTableWithFilter(Composite parent, int style)
  {
    super(parent, style);
    GridLayout gridLayout = new GridLayout();
    // Two columns: the filter-and-table composite on the left, the toolbar on the right.
    gridLayout.numColumns = 2;
    gridLayout.verticalSpacing = 1;
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    gridLayout.horizontalSpacing = 0;
    setLayout(gridLayout);

    setLayoutData(GridDataBuilder
            .create()
            .verticalFill()
            .horizontalFill()
            .toGridData());

    Composite tableAndFilterComposite = new Composite(this, SWT.NONE);
    GridLayout tableComLayout = new GridLayout();
    tableComLayout.verticalSpacing = 1;
    tableComLayout.marginWidth = 0;
    tableComLayout.marginHeight = 0;
    tableComLayout.horizontalSpacing = 0;
    tableAndFilterComposite.setLayout(tableComLayout);
    tableAndFilterComposite.setLayoutData(GridDataBuilder
            .create()
            .verticalFill()
            .horizontalFill()
            .toGridData());

    // Created before the table so it sits above it in the one-column inner layout.
    filterText = new Text(tableAndFilterComposite, SWT.BORDER);
    filterText.setLayoutData(GridDataBuilder
            .create()
            .forInputField()
            .verticalAlignCenter()
            .toGridData());

    table = new MappingTreeTable(tableAndFilterComposite, style);
    table.setLayoutData(GridDataBuilder
            .create()
            .verticalFill()
            .horizontalFill()
            .toGridData());

    // Built after filterText and table because its actions use both; the checkbox starts
    // unchecked, so the filter field starts hidden.
    buttons = new ActionButtonsComposite(this, SWT.NONE);
    setFilterVisibility(buttons.showFilter.isChecked());
  }

  /**
   * Non-static so the actions can reach the enclosing filterText and table.
   */
  public class ActionButtonsComposite extends Composite
  {
    private Action showFilter;
    public Action onlyShowInscripted;
    private Action expandAll;
    private Action collapseAll;

    public ActionButtonsComposite(Composite parent, int style)
    {
      super(parent, style);
      GridLayout buttonsGridLayout = new GridLayout();
      buttonsGridLayout.marginWidth = 0;
      buttonsGridLayout.marginHeight = 0;
      buttonsGridLayout.horizontalSpacing = 1;
      buttonsGridLayout.verticalSpacing = 0;
      setLayout(buttonsGridLayout);

      setLayoutData(GridDataBuilder.create().verticalAlignBeginning().toGridData());
      createToolbar(this);
    }

    private void createToolbar(Composite parent)
    {
      // A vertical toolbar; the order of add calls is the top-to-bottom order of the buttons.
      ToolBarManager manager = new ToolBarManager(SWT.VERTICAL);

      createShowFilterAction();
      manager.add(showFilter);

      createOnlyShowInscriptedAction();
      manager.add(onlyShowInscripted);

      createExpandAllAction();
      manager.add(expandAll);

      createCollapseAllAction();
      manager.add(collapseAll);

      // The toolbar widget is built only after all four actions are added.
      manager.createControl(parent);
    }

    private void createShowFilterAction()
    {
      showFilter = new Action("Show Search Field", IAction.AS_CHECK_BOX)
      {
        @Override
        public void run()
        {
          boolean checked = isChecked();
          setFilterVisibility(checked);
          if (!checked)
          {
            // Clearing the text means no search text stays in effect while the field is hidden.
            filterText.setText("");
          }
          // relayout since the filter visibility changed
          filterText.getParent().layout(true, true);
        }
      };
      showFilter.setImageDescriptor(ImageDescriptor.createFromImage(IconFactory.get().getSearch(Size.SIZE_16)));
    }

    private void createOnlyShowInscriptedAction()
    {
      onlyShowInscripted = new Action("Only show the inscripted rows", IAction.AS_CHECK_BOX)
      {
      };
      onlyShowInscripted
              .setImageDescriptor(ImageDescriptor.createFromImage(IconFactory.get().getTextTree(Size.SIZE_16)));
    }

    private void createExpandAllAction()
    {
      expandAll = new Action("Expand all", IAction.AS_PUSH_BUTTON)
      {
        @Override
        public void run()
        {
          table.getViewer().expandAll();
        }
      };
      expandAll.setImageDescriptor(
              ImageDescriptor.createFromImage(
                      IconFactory.get().getExpandAll(Size.SIZE_16, IconType.ENABLED)));
    }

    private void createCollapseAllAction()
    {
      collapseAll = new Action("Collapse all", IAction.AS_PUSH_BUTTON)
      {
        @Override
        public void run()
        {
          table.getViewer().collapseAll();
        }
      };
      collapseAll.setImageDescriptor(ImageDescriptor
              .createFromImage(IconFactory.get().getCollapseAll(Size.SIZE_16, IconType.ENABLED)));
    }
  }

  private void setFilterVisibility(boolean show)
  {
    GridData layoutData = (GridData) filterText.getLayoutData();
    filterText.setVisible(show);
    // Excluding the field from the grid lets the table take its space; setVisible alone would
    // leave an empty gap.
    layoutData.exclude = !show;
    filterText.setLayoutData(layoutData);
  }
}
