/*
 * Keeps two row mappings between a table model and its view and rebuilds them in sort() from the
 * current filter, sort column and sort order. fViewToModel holds Row objects whose natural
 * ordering calls compare(), so Arrays.sort orders the view by the sort column's values through a
 * per-column comparator. fModelToView is the inverse of fViewToModel, with -1 for rows the filter
 * hides. Model events arrive through tableChanged, which checks the indices and re-sorts; row and
 * cell updates re-sort only when sortsOnUpdates is set. Every sort notifies listeners twice: first
 * SORT_ORDER_CHANGED, then SORTED with the previous view-to-model indices.
 */
package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.lookup.restricted.CaseScope;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanelAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.components.models.IvyAbstractTableModel;
import ch.veltavan.ivy.scripting.objects.util.NumberUtil;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.ivy.workflow.WorkflowNavigationUtil;

import com.solvozo.base.application.event.IEventListener;
import com.solvozo.base.application.event.IRowSorterListener;
import com.solvozo.base.application.event.RowSorterEvent;
import com.solvozo.base.application.event.TableModelEvent;
import com.solvozo.base.application.table.ITableModel;
import com.solvozo.base.application.table.TableRowFilter;
import com.solvozo.base.application.table.TableRowSorter;
import com.solvozo.base.shared.SortOrder;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class RTableRowSorter extends TableRowSorter
{

  /**
   * Shared by all columns whose class implements Comparable; getComparator returns it but never
   * stores it in fComparators.
   */
  private final static Comparator<?> COMPARABLE_COMPARATOR = new ComparableComparator();
  private ITableModel fModel;
  /**
   * One slot per model column, created lazily; empty slots are resolved in getComparator, and the
   * whole array is dropped when the model structure changes.
   */
  private Comparator<?>[] fComparators;
  /**
   * Stays null until isSortable or setSortable first runs; every column then starts as sortable.
   */
  private boolean[] fSortables;
  /**
   * When null, convertRowIndexToModel treats view and model rows as identical; createViewToModel
   * reuses existing Row objects instead of creating new ones.
   */
  private Row[] fViewToModel;
  /**
   * An entry of -1 marks a model row the filter excludes, and convertRowIndexToView returns that
   * -1.
   */
  private int[] fModelToView;
  /**
   * -1 means no sort column, and compare then keeps model order.
   */
  private int fSortColumn;
  private SortOrder fSortOrder;
  private TableRowFilter fFilter;
  /**
   * A single entry is reused for every filter call; getFilterEntry overwrites its model index
   * before each include.
   */
  private TableRowEntry fFilterEntry;
  private List<IRowSorterListener> fRowSorterListenerList;
  /**
   * Defaults to false, so row and cell update events keep the current order.
   */
  private boolean fSortsOnModelUpdates;
  private IIvyScriptClassRepository fRepository;

  public RTableRowSorter(IIvyScriptClassRepository repository, ITableModel tableModel)
{
    super(tableModel);
    fRowSorterListenerList = new ArrayList<IRowSorterListener>();
    
    fRepository = repository;
    fModel = tableModel;
    fSortables = null;
    // Starts with identity mappings; with 3 model rows, model-to-view is {0,1,2} and the view
    // holds Rows for model indices 0, 1 and 2.
    createModelToView(fModel.getRowCount());
    createViewToModel(fModel.getRowCount());
    fSortColumn = -1;
    fSortOrder = SortOrder.UNSORTED;
  }

  public void addRowSorterListener(IRowSorterListener listener)
  {
    fRowSorterListenerList.add(listener);
  }

  public void removeRowSorterListener(IRowSorterListener listener)
  {
    fRowSorterListenerList.remove(listener);
  }

  public IEventListener[] getRowSorterListeners()
  {
    return fRowSorterListenerList.toArray(new IEventListener[fRowSorterListenerList.size()]);
  }

  private void fireSortOrderChanged()
  {
    fireRowSorterChanged(null, RowSorterEvent.SortEventType.SORT_ORDER_CHANGED);
  }

  protected void fireRowSorterChanged(int[] lastRowIndexToModel, RowSorterEvent.SortEventType eventType)
  {
    // SORTED events carry the previous view-to-model indices; the order-changed event passes null.
    RowSorterEvent rowSorterEvent = new RowSorterEvent(this, eventType, lastRowIndexToModel);
    // Listeners are called from a copy of the list, so one may add or remove listeners while being
    // notified.
    Object[] listeners = fRowSorterListenerList.toArray(new IEventListener[fRowSorterListenerList.size()]);
    for(int i = 0; i < listeners.length; i++)
    {
      ((IRowSorterListener)listeners[i]).sorterChanged(rowSorterEvent);
    }
  }

  private static boolean[] createSortableArray(ITableModel model)
  {
    boolean[] result = new boolean[model.getColumnCount()];
    Arrays.fill(result, true);

    return result;
  }

  public void tableChanged(TableModelEvent event)
  {
    int firstRow = event.getFirstRow();
    int endRow = event.getLastRow();

    // Insert and delete events are only range-checked; the mappings are then rebuilt from scratch
    // for the new row count.
    if(event.isRowsInsertedEvent())
    {
      checkRowIndicesAgainstModel(firstRow, endRow);
      sort();
    }
    else if(event.isRowsDeletedEvent())
    {
      checkRowIndicesAgainstModel(firstRow, endRow);
      sort();
    }
    else if(event.isStructureChangedEvent() || event.isDataChangedEvent())
    {
      // Comparators cached for the old structure must not sort the new one.
      if(event.isStructureChangedEvent())
        fComparators = null;
      sort();
    }
    else if(event.isRowsUpdatedEvent())
    {
      checkRowIndicesAgainstModel(firstRow, endRow);
      // A rows-updated event leaves the order alone unless setSortsOnUpdates(true) was called.
      if(getSortsOnUpdates())
        sort();
    }
    else if(event.isCellUpdatedEvent())
    {
      checkRowIndicesAgainstModel(firstRow, endRow);
      checkColumnIndicesAgainstModel(event.getColumn());
      if(getSortsOnUpdates())
        sort();
    }

    // Runs after the re-sort above: every column becomes sortable again for the new column count,
    // so earlier setSortable choices are lost.
    if(event.isStructureChangedEvent())
    {
      fSortables = createSortableArray(fModel);
      fComparators = null;
    }
  }

  public boolean getSortsOnUpdates()
  {
    return fSortsOnModelUpdates;
  }

  public void setSortsOnUpdates(boolean sortOnUpdate)
  {
    fSortsOnModelUpdates = sortOnUpdate;
  }

  private void checkRowIndicesAgainstModel(int firstRow, int endRow)
  {
    // firstRow may equal the row count, and endRow is checked only against firstRow and zero, not
    // against the row count.
    if(firstRow < 0 || endRow < 0 || firstRow > getModel().getRowCount() || firstRow > endRow)
      throw new IndexOutOfBoundsException("row indice is not inside the range of TableModel");
  }

  private void checkColumnIndicesAgainstModel(int column)
  {
    if(column >= getModel().getColumnCount() || column < 0)
      throw new IndexOutOfBoundsException("column indice is not inside the range of TableModel");
  }

  /**
   * Does not call sort(), so the current mappings stay until the next sort.
   */
  public void resetSortOrder()
  {
    fSortColumn = -1;
    fSortOrder = SortOrder.UNSORTED;
  }

  /**
   * The mappings are rebuilt at once; passing null shows every row again.
   */
  public void setRowFilter(TableRowFilter filter)
  {
    fFilter = filter;
    sort();
  }

  public TableRowFilter getRowFilter()
  {
    return fFilter;
  }

  /**
   * A new column starts ascending and a second toggle on the same column flips the order; with
   * column 2 clicked twice, the order becomes ascending and then descending. A column that is not
   * sortable leaves everything unchanged.
   */
  public void toggleSortOrder(int column)
  {
    if(isSortable(column))
    {
      if(column != fSortColumn)
      {
        fSortColumn = column;
        fSortOrder = SortOrder.ASCENDING;
      }
      else
      {
        if(fSortOrder == SortOrder.ASCENDING)
        {
          fSortOrder = SortOrder.DESCENDING;
        }
        else
        {
          fSortOrder = SortOrder.ASCENDING;
        }
      }
      
      // sort within the task of the owning panel, if there is one
      IWorkflowManager wf = pushTaskScope();
      // The task is popped in finally, so the pushed task is removed even when sort throws.
      try
      {
        sort();
      }
      finally
      {
        popTaskScope(wf);
      }
    }
  }

  /**
   * Returns the manager only if a task was pushed; null tells popTaskScope to pop nothing. No task
   * is pushed while a case scope is active or when the panel's task cannot be found.
   */
  private IWorkflowManager pushTaskScope()
  {
    if (CaseScope.isActive())
    {
      return null;
    }
    
    ITask task = getTaskOfPanel();
    if (task == null)
    {
      return null;
    }
    
    IWorkflowManager workflowManager = WorkflowNavigationUtil.getWorkflowManager(task);
    workflowManager.pushCurrentTask(task);
    return workflowManager;
  }
  
  /**
   * Follows model, rich component, component API, panel, panel API and task in turn, returning
   * null at the first missing link or for a model that is not an IvyAbstractTableModel.
   */
  private ITask getTaskOfPanel()
  {
    if (!(getModel() instanceof IvyAbstractTableModel))
    {
      return null;
    }
    
    IvyAbstractTableModel tableModel = (IvyAbstractTableModel) getModel();
    
    IRichComponent richComponent = tableModel.getRichComponent();
    if (richComponent == null)
    {
      return null;
    }
    
    IRichComponentAPI richComponentAPI = richComponent.getRichComponentAPI();
    if (richComponentAPI == null)
    {
      return null;
    }
    
    IRichDialogPanel panel = richComponentAPI.getPanel();
    if (panel == null)
    {
      return null;
    }
    
    IRichDialogPanelAPI panelAPI = panel.getPanelAPI();
    if (panelAPI == null)
    {
      return null;
    }
    
    return panelAPI.getTask();
  }
  
  private void popTaskScope(IWorkflowManager wf)
  {
    if (wf != null)
    {
      wf.popCurrentTask();
    }
  }

  public void sort()
  {
    fireSortOrderChanged();
    // Taken before the rebuild so the SORTED event can report the old order; an empty array stands
    // for an identity mapping.
    int[] lastViewToModel = convertViewToModelToIntArray(fViewToModel);
    
    if(getSortOrder() == SortOrder.UNSORTED)
    {
      // With no filter, the old mappings are dropped and initializeFilteredMapping builds fresh
      // identity mappings with new Row objects.
      if(getRowFilter() == null && fViewToModel != null)
      {
        fViewToModel = null;
        fModelToView = null;
      }
      initializeFilteredMapping();
    }
    else
    {
      // With a filter, only the included rows go into the array that is sorted; without one, every
      // model row does.
      if(getRowFilter() != null)
        initializeFilteredMapping();
      else
      {
        createModelToView(getModel().getRowCount());
        createViewToModel(getModel().getRowCount());
      }

      // Each Row delegates to compare(), and ties are broken by model index, so the order is fully
      // determined by the values and model indices.
      Arrays.sort(fViewToModel);
      // No reset is needed here: rows hidden by the filter already hold -1, and every visible row
      // is overwritten.
      setModelToViewFromViewToModel(false);
    }

    fireRowSorterChanged(lastViewToModel, RowSorterEvent.SortEventType.SORTED);
  }

  /**
   * Builds a new identity array only when the size changes; an array of the right size keeps its
   * old contents, which callers then overwrite.
   */
  private void createModelToView(int rowCount)
  {
    if(fModelToView == null || fModelToView.length != rowCount)
    {
      fModelToView = new int[rowCount];
      for(int i = 0; i < rowCount; i++ )
        fModelToView[i] = i;
    }
    else
      return;
  }

  /**
   * Keeps the first min(old, new) Row objects and resets them to identity. With 5 old rows and 3
   * new, Rows 0 to 2 are kept; with 2 old and 4 new, Rows 0 and 1 are reused and Rows 2 and 3 are
   * created.
   */
  private void createViewToModel(int rowCount)
  {
    int recreateFrom = 0;
    if(fViewToModel != null)
    {
      recreateFrom = Math.min(rowCount, fViewToModel.length);
      if(fViewToModel.length != rowCount)
      {
        Row[] oldViewToModel = fViewToModel;
        fViewToModel = new Row[rowCount];
        System.arraycopy(oldViewToModel, 0, fViewToModel, 0, recreateFrom);
      }
    }
    else
    {
      fViewToModel = new Row[rowCount];
    }

    int i;
    for(i = 0; i < recreateFrom; i++ )
    {
      fViewToModel[i].modelIndex = i;
    }

    for(i = recreateFrom; i < rowCount; i++ )
    {
      fViewToModel[i] = new Row(this, i);
    }

  }

  private void setModelToViewFromViewToModel(boolean unsetFirst)
  {
    if(unsetFirst)
    {
      for(int i = fModelToView.length - 1; i >= 0; i-- )
      {
        fModelToView[i] = -1;
      }

    }
    // Writes the inverse, so each model row gets the view position of the Row that points to it.
    for(int i = fViewToModel.length - 1; i >= 0; i-- )
    {
      fModelToView[fViewToModel[i].modelIndex] = i;
    }

  }

  /**
   * The first pass gives each included row its model index minus the rows excluded before it, so
   * with row 1 of rows 0 to 3 excluded, model-to-view is {0,-1,1,2}. The second pass fills the
   * 3-row view with model indices {0,2,3}.
   */
  private void initializeFilteredMapping()
  {
    int rowCount = getModel().getRowCount();
    int excludedCount = 0;
    createModelToView(rowCount);
    for(int i = 0; i < rowCount; i++ )
    {
      if(include(i))
      {
        fModelToView[i] = i - excludedCount;
      }
      else
      {
        fModelToView[i] = -1;
        excludedCount++;
      }
    }

    createViewToModel(rowCount - excludedCount);
    for(int i = 0, j = 0; i < rowCount; i++ )
    {
      if(fModelToView[i] != -1)
      {
        fViewToModel[j++ ].modelIndex = i;
      }
    }

  }

  /**
   * Returns true when the filter includes the row shown at that view position.
   */
  @Deprecated
  public boolean checkIfViewRowIsFiltered(int viewRowIndex)
  {
    int modelIndex = convertRowIndexToModel(viewRowIndex);
    return include(modelIndex);
  }

  @Deprecated
  public boolean checkIfModelRowIsFiltered(int modelRowIndex)
  {
    return include(modelRowIndex);
  }

  private boolean include(int row)
  {
    TableRowFilter filter = getRowFilter();
    if(filter != null)
    {
      return filter.include(getFilterEntry(row));
    }
    return true;
  }

  /**
   * The returned entry is shared and changes with the next call, so a filter must read it before
   * the next include.
   */
  private TableRowFilter.RowEntry getFilterEntry(int modelIndex)
  {
    if(fFilterEntry == null)
      fFilterEntry = new TableRowEntry();
    fFilterEntry.fModelIndex = modelIndex;
    return fFilterEntry;
  }

  private int[] convertViewToModelToIntArray(Row[] viewToModel)
  {
    if(viewToModel != null)
    {
      int[] viewToModelIntArray = new int[viewToModel.length];
      for(int i = 0; i < viewToModel.length; i++)
      {
        viewToModelIntArray[i] = viewToModel[i].modelIndex;
      }
      return viewToModelIntArray;
    }
    else
      return new int[0];
  }

  /**
   * Nulls come before other values when ascending and after them when descending, because the sign
   * flip comes after null handling. The model-index tie-break is never flipped, so equal values
   * keep model order in both directions.
   */
  private int compare(int row1, int row2)
  {
    // The thread-local repository is fetched on every comparison and is used only for Ivy models.
    IIvyScriptClassRepository repository = fRepository.getThreadLocalClassRepository();

    int result;
    int sortColumn = getSortColumn();
    SortOrder currentSortOrder = getSortOrder();
    if(currentSortOrder == SortOrder.UNSORTED || sortColumn < 0)
    {
      result = row1 - row2;
    }
    else
    {
      ITableModel model = getModel();
      Object firstValue,
          secondValue;

      // Ivy models supply a value meant for sorting; other models are compared on their raw cell
      // values.
      if(model instanceof IvyAbstractTableModel)
      {
        firstValue = ((IvyAbstractTableModel)model).getSortableValueAt(row1, sortColumn, repository);
        secondValue = ((IvyAbstractTableModel)model).getSortableValueAt(row2, sortColumn, repository);
      }
      else
      {
        firstValue = getModel().getValueAt(row1, sortColumn);
        secondValue = getModel().getValueAt(row2, sortColumn);
      }

      if(firstValue == null && secondValue == null)
      {
        result = 0;
      }
      else if(firstValue == null)
      {
        result = -1;
      }
      else if(secondValue == null)
      {
        result = 1;
      }
      else
        result = compareValues(sortColumn, firstValue, secondValue);

      if(currentSortOrder == SortOrder.DESCENDING)
      {
        result *= -1;
      }
    }

    if(result != 0)
    {
      return result;
    }
    // equal values keep the model order
    return row1 - row2;
  }

  private int compareValues(int sortColumn, Object firstValue, Object secondValue)
  {
    @SuppressWarnings("unchecked")
    Comparator<Object> comparator = (Comparator<Object>)getComparator(sortColumn);
    int result;
    // A Collator compares the String.valueOf form of both values rather than the objects
    // themselves.
    if(comparator instanceof Collator)
    {
      result = ((Collator)comparator).compare(String.valueOf(firstValue), String.valueOf(secondValue));
    }
    else
      result = comparator.compare(firstValue, secondValue);
    return result;
  }

  @Override
  public int getSortColumn()
  {
    return fSortColumn;
  }

  /**
   * Unlike the two-argument form, this changes only the column and does not re-sort.
   */
  @Deprecated
  public void setSortColumn(int sortColumn)
  {
    fSortColumn = sortColumn;
  }

  @Override
  public void setSortColumn(int sortColumn, SortOrder sortOrder)
  {
    fSortColumn = sortColumn;
    fSortOrder = sortOrder;
    sort();
  }

  @Override
  public SortOrder getSortOrder()
  {
    return fSortOrder;
  }

  public void setSortable(int column, boolean sortable)
  {
    if(fSortables == null)
      fSortables = createSortableArray(fModel);
    // The column must fit the array sized when it was created; a larger index throws
    // ArrayIndexOutOfBoundsException.
    fSortables[column] = sortable;
  }

  public boolean isSortable(int column)
  {
    if(fSortables == null)
      fSortables = createSortableArray(fModel);
    return fSortables[column];
  }

  public void setComparator(int column, Comparator comparator)
  {
    // The column is range-checked, so an out-of-range index throws before anything is stored.
    checkColumnIndicesAgainstModel(column);
    if(fComparators == null)
      fComparators = new Comparator[getModel().getColumnCount()];
    fComparators[column] = comparator;
  }

  /**
   * An explicit comparator wins. Numeric Ivy columns get the NumberUtil comparator, which is
   * cached. Otherwise String columns get a default-locale Collator, Comparable classes get
   * COMPARABLE_COMPARATOR, and any other class, or an unknown one, falls back to a Collator; none
   * of these three is cached.
   */
  public Comparator<?> getComparator(int paramColumn)
  {
    int column = paramColumn;
    if(column >= getModel().getColumnCount())
    {
      // column is outside the model: fall back to the first column
      column = 0;
    }
    if(fComparators != null && fComparators[column] != null)
      return fComparators[column];
    else if(fComparators == null)
      fComparators = new Comparator[getModel().getColumnCount()];

    {
      Class<?> columnClass = null;
      
      ITableModel model = getModel();
      if(model instanceof IvyAbstractTableModel)
      {
        IIvyClass< ? > ivyColumnClass = ((IvyAbstractTableModel)getModel()).getRawColumnClass(column);
        if(ivyColumnClass != null)
        {
          Class<?> javaColumnClass = ivyColumnClass.getJavaClass();
          if(NumberUtil.isNumberType(javaColumnClass))
          {
            fComparators[column] = NumberUtil.getComparator();
            return fComparators[column];
          }
          columnClass = javaColumnClass;
        }
      }
      else
      {
        columnClass = getModel().getColumnClass(column);
      }
      
      if(columnClass == String.class)
        return Collator.getInstance();
      else if(columnClass != null && Comparable.class.isAssignableFrom(columnClass))
        return COMPARABLE_COMPARATOR;
      else
        return Collator.getInstance();
    }
  }

  @Override
  public int convertRowIndexToView(int modelIndex)
  {
    // -1, the marker for a hidden row, passes through unchanged.
    if(modelIndex == -1)
      return -1;

    // Before any mapping exists the index is returned unchanged, but only if it lies inside the
    // model's row count.
    if(fModelToView == null)
    {
      if(modelIndex >= 0 && modelIndex < getModel().getRowCount())
        return modelIndex;
      else
        throw new IndexOutOfBoundsException("Invalid index");
    }
    else
    {
      return fModelToView[modelIndex];
    }

  }

  @Override
  public int convertRowIndexToModel(int viewIndex)
  {
    if(fViewToModel == null)
    {
      if(viewIndex >= 0 && viewIndex < getModel().getRowCount())
        return viewIndex;
      else
        throw new IndexOutOfBoundsException("Invalid index");
    }
    else
    {
      return fViewToModel[viewIndex].modelIndex;
    }
  }

  public ITableModel getModel()
  {
    return fModel;
  }

  /**
   * With a filter, this can be smaller than the model's row count.
   */
  public int getViewRowCount()
  {
    if(fViewToModel != null)
      return fViewToModel.length;
    else
      return getModel().getRowCount();
  }

  @Deprecated
  public int[] getViewToModelIndices()
  {
    return convertViewToModelToIntArray(fViewToModel);
  }

  /**
   * Casts the first value to Comparable and hands the second to its compareTo.
   */
  private static class ComparableComparator implements Comparator<Object>, Serializable
  {
    public ComparableComparator()
    {}

    @Override
    public int compare(Object o1, Object o2)
    {
      return ((Comparable<Object>)o1).compareTo(o2);
    }
  }

  /**
   * Wraps a model index with a back-reference to its sorter so that Arrays.sort can order rows
   * through compare().
   */
  private static class Row implements Comparable<Object>, Serializable
  {
    private RTableRowSorter sorter;
    private int modelIndex;

    public Row(RTableRowSorter paramSorter, int index)
    {
      sorter = paramSorter;
      modelIndex = index;
    }

    @Override
    public int compareTo(Object o)
    {
      if(!(o instanceof Row))
        throw new IllegalStateException("wrong parameter type - Row expected");

      Row r = (Row)o;
      return sorter.compare(modelIndex, r.modelIndex);
    }
  }

  /**
   * Gives the filter access to one model row; fModelIndex is set by getFilterEntry before each
   * use.
   */
  private class TableRowEntry extends TableRowFilter.RowEntry
  {
    private int fModelIndex;

    public TableRowEntry()
    {
    }

    public int getValueCount()
    {
      return getModel().getColumnCount();
    }

    public Object getValue(int index)
    {
      return getModel().getValueAt(fModelIndex, index);
    }

    public String getStringValue(int index)
    {
      Object value = getModel().getValueAt(fModelIndex, index);
      // Both a null cell and a null toString result become an empty string, so the filter never
      // gets null here.
      if(value == null)
        return "";
      else
      {
        String string = value.toString();
        if(string == null)
          return "";
        else
          return string;
      }
    }

    /**
     * The identifier is the model row index, not the view position.
     */
    public Integer getIdentifier()
    {
      return fModelIndex;
    }

    public ITableModel getModel()
    {
      return fModel;
    }
  }

}
