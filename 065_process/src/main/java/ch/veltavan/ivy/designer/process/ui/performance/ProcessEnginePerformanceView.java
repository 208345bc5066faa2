/*
 * Shows per-element process engine execution statistics as a sortable 16-column table inside an
 * Eclipse view. The view starts statistic collection when it is constructed and again each time it
 * gains focus, and stops collection on dispose. createPartControl builds the columns and attaches
 * a TableViewer to PerformanceDataProvider, which supplies both content and labels, and to
 * ColumnComparator. It then creates the toolbar actions, which refresh, clear, export to CSV, or
 * go to the selected element. The label provider and the comparator both read cells through the
 * static getColumnValue, so the column indices must agree across the column setup, that switch,
 * the text formatting and the comparator's type branches.
 */
package ch.veltavan.ivy.designer.process.ui.performance;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.bpm.engine.restricted.statistic.ExecutionStatisticWriter;
import ch.veltavan.ivy.bpm.engine.restricted.statistic.IExecutionStatistic;
import ch.veltavan.ivy.bpm.engine.restricted.statistic.IProcessElementExecutionStatistic;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;
import ch.veltavan.swt.icons.IconFactory;

import java.io.File;
import java.io.FileWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public class ProcessEnginePerformanceView extends ViewPart
{
  /**
   * Sort direction kept by ColumnComparator, translated to SWT.UP or SWT.DOWN for the header
   * arrow.
   */
  private enum DIRECTION {DESCENDING, ASCENDING};

  private final static Logger LOGGER = Logger.getClassLogger(ProcessEnginePerformanceView.class);
  public static final String ID = "ch.veltavan.ivy.designer.process.ui.ProcessEnginePerformanceView";
  
  private Composite top = null;
  private Table table = null;
  private TableViewer viewer = null;
  private ColumnComparator comparator = null;
  private IAction refreshAction;
  private IAction goToFileAction;
  private IAction clearAction;
  private ExportAction exportAction;

  /**
   * One object serves as both content provider and label provider for the viewer.
   */
  private PerformanceDataProvider provider = null;

  public ProcessEnginePerformanceView()
  {
    // Starts collection before any control exists; a failure is only logged, so the view is still
    // created.
    updateExecutionStatistics();
  }

  /**
   * Starts the engine statistic and logs any exception instead of propagating it; used by both the
   * constructor and setFocus.
   */
  private void updateExecutionStatistics()
  {
    try
    {
      getExecutionStatistic().start();
    }
    catch (Exception ex)
    {
      LOGGER.error("Cannot create view", ex);
    }

  }
  
  /**
   * Not cached: the viewer input is fetched once in createPartControl, while clear and export ask
   * the engine manager again each time they run.
   */
  private IExecutionStatistic getExecutionStatistic()
  {
    return IBpmEngineManager.instance().getExecutionStatistic();
  }
  @Override
  public void dispose()
  {
    // Stops the collection started by the constructor and setFocus before the part itself is
    // released.
    getExecutionStatistic().stop();
    super.dispose();
  }

  /**
   * This is a callback that will allow us to create the viewer and initialize it.
   */
  public void createPartControl(Composite parent)
  {
    GridData gridData = new GridData();
    gridData.horizontalAlignment = GridData.FILL;
    gridData.grabExcessHorizontalSpace = true;
    gridData.grabExcessVerticalSpace = true;
    gridData.verticalAlignment = GridData.FILL;

    top = new Composite(parent, SWT.NONE);
    final FillLayout layout = new FillLayout();
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    top.setLayout(layout);
    // Single selection with whole-row highlighting.
    table = new Table(top, SWT.FULL_SELECTION | SWT.SINGLE | SWT.BORDER);

    table.setLayoutData(gridData);

    TableColumn column1 = new TableColumn(table, SWT.NONE);
    TableColumn column2 = new TableColumn(table, SWT.NONE);
    TableColumn column3 = new TableColumn(table, SWT.NONE);
    TableColumn column4 = new TableColumn(table, SWT.NONE);
    TableColumn column5 = new TableColumn(table, SWT.NONE);
    // Columns six to sixteen hold numbers and are right-aligned.
    TableColumn column6 = new TableColumn(table, SWT.RIGHT);
    TableColumn column7 = new TableColumn(table, SWT.RIGHT);
    TableColumn column8 = new TableColumn(table, SWT.RIGHT);
    TableColumn column9 = new TableColumn(table, SWT.RIGHT);
    TableColumn column10 = new TableColumn(table, SWT.RIGHT);
    TableColumn column11 = new TableColumn(table, SWT.RIGHT);
    TableColumn column12 = new TableColumn(table, SWT.RIGHT);
    TableColumn column13 = new TableColumn(table, SWT.RIGHT);
    TableColumn column14 = new TableColumn(table, SWT.RIGHT);
    TableColumn column15 = new TableColumn(table, SWT.RIGHT);
    TableColumn column16 = new TableColumn(table, SWT.RIGHT);
    
    // The counter is post-incremented, so the columns get indices 0 to 15 in creation order,
    // matching the cases in getColumnValue; inserting a column here shifts every later index and
    // requires the same change in getColumnValue, getColumnText and ColumnComparator.
    int columnIndex = 0;
    addColumn(column1, "ID",                     "ID of the entry", 30, columnIndex++);
    addColumn(column2, "Project / Process Path", "Path to the process element", 150, columnIndex++);
    addColumn(column3, "Element ID",             "ID of the process element", 150, columnIndex++);
    addColumn(column4, "Element Name",           "Name of the process element", 100, columnIndex++);
    addColumn(column5, "Element Type",           "Type of the process element", 100, columnIndex++);

    addColumn(column6, "Total Time [ms]",     "Total time [ms] of internal and external executions", 80, columnIndex++);
    addColumn(column7, "Int. Executions",     "Number of internal process engine executions", 80, columnIndex++);
    addColumn(column8, "Total Int. Time [ms]",   "Total internal time [ms] of process engine executions", 80, columnIndex++);
    addColumn(column9, "Min. Int. Time [ms]",  "Minimum internal process engine execution time [ms]", 80, columnIndex++);
    addColumn(column10, "Avg. Int. Time [ms]",  "Avarage internal process engine execution time [ms]", 80, columnIndex++);
    addColumn(column11, "Max. Int. Time [ms]",  "Maximum internal process engine execution time [ms]", 80, columnIndex++);

    addColumn(column12, "Ext. Executions",     "Number of external executions (Database, WebService, PI, E-Mail)", 80, columnIndex++);
    addColumn(column13, "Total Ext. Time [ms]",   "Total external executions time [ms]", 80, columnIndex++);
    addColumn(column14, "Min. Ext. Time [ms]",  "Minimum external execution time [ms]", 80, columnIndex++);
    addColumn(column15, "Avg. Ext. Time [ms]",  "Avarage external execution time [ms]", 80, columnIndex++);
    addColumn(column16, "Max. Ext. Time [ms]",  "Maximum external execution time [ms]", 80, columnIndex++);

    table.setLinesVisible(true);
    table.setHeaderVisible(true);

    viewer = new TableViewer(table);
    provider = new PerformanceDataProvider();
    comparator = new ColumnComparator();
    // The comparator starts on column 0 ascending, so the header arrow is set to match that
    // initial order.
    table.setSortDirection(comparator.getDirection());
    table.setSortColumn(column1);

    viewer.setContentProvider(provider);
    viewer.setLabelProvider(provider);
    // The input is the statistic object itself; getElements rereads its element array on every
    // refresh, so new data appears without replacing the input.
    viewer.setInput(getExecutionStatistic());
    viewer.setComparator(comparator);
    
    // The lambda reads the field when the event fires, so it sees the action created by
    // createActions a few lines later.
    viewer.addDoubleClickListener(event -> goToFileAction.run());

    // Actions are created after the viewer because GoToProcessElementAction is given it, and the
    // toolbar can only be filled once the actions exist.
    createActions();
    createToolBar();
  }

  private void addColumn(TableColumn column, String text, String toolTip, int width, int columnIndex)
  {
    column.setText(text);
    column.setToolTipText(toolTip);
    column.setWidth(width);
    // The adapter captures the index value as passed; incrementing the parameter here has no
    // effect on the caller's counter.
    column.addSelectionListener(createSelectionAdapter(column, columnIndex++));
  }

  /**
   * A header click either toggles the direction of the current sort column or switches to the
   * clicked column with its default direction, then updates the header arrow and refreshes so the
   * viewer re-sorts.
   */
  private SelectionAdapter createSelectionAdapter(final TableColumn column,
                                                  final int index)
  {
    return new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        comparator.setColumn(index);
        viewer.getTable().setSortDirection(comparator.getDirection());
        viewer.getTable().setSortColumn(column);
        viewer.refresh();
      }
    };
  }

  private void createToolBar()
  {
    IToolBarManager tbm = getViewSite().getActionBars().getToolBarManager();
    fillToolBar(tbm);
    // Needed so the toolbar shows the items just added.
    getViewSite().getActionBars().updateActionBars();
  }

  private void fillToolBar(IToolBarManager tbm)
  {
    tbm.add(refreshAction);
    tbm.add(goToFileAction);
    tbm.add(exportAction);
    tbm.add(clearAction);
  }

  private void createActions()
  {
    refreshAction = new RefreshAction();
    clearAction = new ClearAction();
    exportAction = new ExportAction();
    goToFileAction = new GoToProcessElementAction(this, viewer);
  }

  
  /**
   * Maps a column index to a raw value: column 0 is cast to Integer by its callers, columns 1 to 4
   * to String, and columns 5 to 15 to Long. Column 5 is the sum of internal and external time. Any
   * other index gives null.
   */
  private static Object getColumnValue(Object element, int columnIndex)
  {
    IProcessElementExecutionStatistic stat = (IProcessElementExecutionStatistic)element;
    switch (columnIndex)
    {
      case 0:
        return stat.getExecutionOrder();
      case 1:
        return stat.getModelName() + " - " + stat.getProcessElement().getTopLevelProcess().getFullQualifiedName();
      case 2:
        return stat.getProcessElement().getId().getRawPid();
      case 3:
        return stat.getProcessElement().getName();
      case 4:
        return stat.getProcessElement().getType();
      case 5:
        return stat.getProcessEngineExecutionTime()+stat.getBackgroundExecutionTime();
      case 6:
        return stat.getExecutions();
      case 7:
        return stat.getProcessEngineExecutionTime();
      case 8:
        return stat.getMinProcessEngineExecutionTime();
      case 9:
        // Integer division with a zero guard, for example 3 executions totalling 10,000,000 give
        // 3,333,333, which is displayed as 3.33 ms; zero executions give 0 rather than throwing
        // ArithmeticException.
        return (stat.getExecutions()==0)?0L:(stat.getProcessEngineExecutionTime()/stat.getExecutions());
      case 10:
        return stat.getMaxProcessEngineExecutionTime();
      case 11:
        return stat.getBackgroundExecutions();
      case 12:
        return stat.getBackgroundExecutionTime();
      case 13:
        return stat.getMinBackgroundExecutionTime();
      case 14:
        return (stat.getBackgroundExecutions()==0)?0L:(stat.getBackgroundExecutionTime()/stat.getBackgroundExecutions());
      case 15:
        return stat.getMaxBackgroundExecutionTime();
    }
    return null;
  }

  /**
   * Restarts the execution statistic and refreshes the viewer.
   */
  public void setFocus()
  {
    // Runs on every focus gain, so start is called repeatedly while the view stays open.
    updateExecutionStatistics();
    refreshAction.run();
  }

  /**
   * Has no per-element state to track; the listener methods are empty and labels are recomputed
   * only when the viewer refreshes.
   */
  private static class PerformanceDataProvider implements
                                                      IStructuredContentProvider,
                                                      ITableLabelProvider
  {
    /**
     * A fixed English locale keeps the output independent of the user's locale: comma grouping, a
     * dot decimal separator and exactly two decimals.
     */
    private NumberFormat timeFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);

    private PerformanceDataProvider()
    {
      timeFormat.setMaximumFractionDigits(2);
      timeFormat.setMinimumFractionDigits(2);
      timeFormat.setMaximumIntegerDigits(Integer.MAX_VALUE);
      timeFormat.setGroupingUsed(true);
    }

    public void inputChanged(Viewer v, Object oldInput, Object newInput)
    {
    }

    public void dispose()
    {
    }

    /**
     * Wraps the engine's element array in a fresh Object array for the viewer.
     */
    public Object[] getElements(Object inputElement)
    {
      ArrayList<IProcessElementExecutionStatistic> elements = new ArrayList<IProcessElementExecutionStatistic>();
      IExecutionStatistic statistic= (IExecutionStatistic)inputElement;
      elements.addAll(Arrays.asList(statistic.getProcessElementExecutionStatistic()));
      return elements.toArray();
    }

    public Image getColumnImage(Object element, int columnIndex)
    {
      return null;
    }

    public String getColumnText(Object element, int columnIndex)
    {
      switch (columnIndex)
      {
        case 0:
          // The cast holds only while column 0 yields an Integer from getExecutionOrder.
          Integer id = (Integer)getColumnValue(element, columnIndex);
          return Integer.toString(id.intValue());
        case 1:
        case 2:
        case 3:
        case 4:
          String name = (String)getColumnValue(element, columnIndex);
          return name;
        case 5:
        case 7:
        case 8:
        case 9:
        case 10:
        case 12:
        case 13:
        case 14:
        case 15:
          // Despite the variable name, this holds a time value that formatTime converts to
          // milliseconds.
          Long depth = (Long)getColumnValue(element, columnIndex);
          return formatTime(depth.longValue());
        case 6:
        case 11:
          // Execution counts are printed as plain integers, with no grouping or unit conversion.
          Long fires = (Long)getColumnValue(element, columnIndex);
          return Long.toString(fires);
      }
      return null;
    }
    
    /**
     * Divides a value in nanoseconds by one million and formats it, for example 1,234,567,890
     * becomes 1234.56789 and is shown as "1,234.57".
     */
    private String formatTime(double timeInNanoSeconds)
    {
      double timeInmilliSeconds = timeInNanoSeconds / 1000000.0D;
      return timeFormat.format(timeInmilliSeconds);
    }

    public void addListener(ILabelProviderListener listener)
    {
    }

    public boolean isLabelProperty(Object element, String property)
    {
      // Returning false means no property change triggers relabelling; the actions call
      // viewer.refresh instead.
      return false;
    }

    public void removeListener(ILabelProviderListener listener)
    {
    }
  }

  private class RefreshAction extends Action
  {
    private RefreshAction()
    {
      // The icon is looked up through the view site's display, so the action can only be built
      // once the part has a site, which holds when createPartControl runs.
      super("Refresh", ImageDescriptor.createFromImage((Image) IconFactory.get(getViewSite().getShell().getDisplay()).getRefresh(Size.SIZE_16)));
    }

    public String getToolTipText()
    {
      return "Refreshs the execution statistic";
    }

    public void run()
    {
      // Re-queries getElements, so rows show the engine's current numbers and stay in the
      // comparator's order.
      viewer.refresh();
    }
  }


  private class ClearAction extends Action
  {
    private ClearAction()
    {
      super("Clear", ImageDescriptor.createFromImage((Image) IconFactory.get(getViewSite().getShell().getDisplay()).getClearContent()));
    }

    public String getToolTipText()
    {
      return "Clears the execution statistic";
    }

    public void run()
    {
      // Clears the engine's collected data first, then refreshes so the table shows the emptied
      // statistic.
      getExecutionStatistic().clear();
      viewer.refresh();
    }
  }

  private class ExportAction extends Action
  {
    private ExportAction()
    {
      super("Export", ImageDescriptor.createFromImage((Image) IconFactory.get(getViewSite().getShell().getDisplay()).getExportGreen(Size.SIZE_16)));
    }

    public String getToolTipText()
    {
      return "Export the firing statistic into a CSV formatted file";
    }

    /**
     * A blank or cancelled path aborts the export. An existing file is deleted only after the user
     * confirms, and a failed delete stops the export with an error dialog. The statistic is then
     * written, and the file is opened in an editor only if writing succeeded.
     */
    public void run()
    {
      final String filePath =
         SwtCommonDialogs.openSaveFileDialog(getViewSite().getShell(), "FiringStatistic.csv", new String[] {".csv"});
      // isBlank treats null as blank, so a dialog that returns null is handled the same as an
      // empty path.
      if(StringUtils.isBlank(filePath))
      {
        return;
      }
      final File exportFile = new File(filePath);
      if(exportFile.exists())
      {
        final boolean overwrite =
           SwtCommonDialogs.openQuestionDialog(getViewSite().getShell(), "Override",
                              "File '" + filePath + "'already exists. Overwrite? ",
                              "Yes, override file", "No");

        if(!overwrite)
        {
          return;
        }
        if(!exportFile.delete())
        {
          SwtCommonDialogs.openErrorDialog(getViewSite().getShell(), "Delete file...",
                                           "Could not delete file:  '" +
                                           filePath + "'.");
          return;
        }
      }
      
      try
      {
        File parentDirectory = exportFile.getParentFile();
        // Creates missing directories so the FileWriter can open the file; the mkdirs result is
        // not checked, and any resulting failure surfaces when the writer is opened.
        if(!parentDirectory.exists())
        {
          parentDirectory.mkdirs();
        }
        // Try-with-resources closes the statistic writer even when writeFor throws.
        try(ExecutionStatisticWriter statisticWriter = new ExecutionStatisticWriter(new FileWriter(exportFile)))
        {
          // Writes the array fetched fresh from the engine, not the viewer's sorted rows, so the
          // file follows the engine's order.
          statisticWriter.writeFor(getExecutionStatistic().getProcessElementExecutionStatistic());
        }
      }
      catch(Exception ex)
      {
        String message = "Error while exporting firing statistic";
        SwtCommonDialogs.openErrorDialog(getViewSite().getShell(), "Error", message, ex);
        // Returning here skips opening the editor on a file that was not fully written.
        return;
      }
      try
      {
        // Opens the file in an editor after a successful export. A failure to open it is only
        // logged.
        SwtCommonDialogs.openEditor(getViewSite().getWorkbenchWindow().getActivePage(), exportFile);
      }
      catch (PartInitException ex)
      {
        LOGGER.error("Could not open exported file.", ex);
      }
    }
  }

  /**
   * Holds the sort column and direction, and compares two rows by the raw value of that column,
   * choosing Integer, String or Long comparison by index.
   */
  private static class ColumnComparator extends ViewerComparator
  {
    /**
     * This initial DESCENDING is replaced by ASCENDING in the constructor, so the first sort is by
     * ID ascending.
     */
    private DIRECTION direction = DIRECTION.DESCENDING;
    private int columnIndex = 0;
    
    private ColumnComparator()
    {
      this.direction = DIRECTION.ASCENDING;
    }

    public int getDirection()
    {
      return (direction == DIRECTION.DESCENDING) ? SWT.DOWN : SWT.UP;
    }

    /**
     * Example: starting on column 0 ascending, clicking column 0 gives descending; clicking column
     * 5 instead gives column 5 descending, with the largest totals first; clicking column 3 gives
     * column 3 ascending.
     */
    public void setColumn(int column)
    {
      if (column == columnIndex)
      {
        direction = (direction == DIRECTION.DESCENDING) ? DIRECTION.ASCENDING : DIRECTION.DESCENDING;
      }
      else
      {
        columnIndex = column;
        if (column<=4)
        {
          this.direction = DIRECTION.ASCENDING; 
        }
        else
        {
          this.direction = DIRECTION.DESCENDING;
        }
      }
    }

    public int compare(Viewer viewer, Object e1, Object e2)
    {
      int value;
      // These branches must match the types returned by getColumnValue; a mismatch throws
      // ClassCastException during sorting.
      if(columnIndex == 0)
      {
        Integer int1 = (Integer)getColumnValue(e1, columnIndex);
        Integer int2 = (Integer)getColumnValue(e2, columnIndex);
        value = int1.compareTo(int2);
      }
      else if(columnIndex <= 4)
      {
        String string1 = (String)getColumnValue(e1, columnIndex);
        String string2 = (String)getColumnValue(e2, columnIndex);
        // String.compareTo is case-sensitive, so names starting with uppercase letters sort before
        // those starting with lowercase.
        value = string1.compareTo(string2);
      }
      else
      {
        Long long1 = (Long)getColumnValue(e1, columnIndex);
        Long long2 = (Long)getColumnValue(e2, columnIndex);
        value = long1.compareTo(long2);
      }

      // Flip the value if sorting in descending order
      if(direction == DIRECTION.DESCENDING)
      {
        value *= -1;
      }
      return value;
    }
  }
}
