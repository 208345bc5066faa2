package ch.veltavan.ivy.renderer.internal.smart.table;

import ch.veltavan.ivy.renderer.smart.table.ITableSource;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableAlreadyDeclaredException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IValueFactory;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * This class provides caching of:
 * <ul>
 * <li>table variables</li>
 * <li>table scope variable values</li>
 * <li>column content variables</li>
 * <li>column content variable values</li>
 * </ul>
 * 
 * 
 * Subclasses need to implement the following 'hooks':
 * <ul>
 * <li>{@link #declareTableVariables(List, IIvyScriptClassRepository)}</li>
 * <li>{@link #setTableVariableValues(IIvyScriptContext)}</li>
 * <li>{@link #delareColumnVariables(List, IIvyScriptClassRepository, int, String)}</li>
 * <li>{@link #setColumnVariables(IIvyScriptContext, String, int)}</li>
 * <li>{@link #getCellValue(int, int, String)}</li>
 * <li>{@link #getColumnName(int)}</li>
 * </ul>
 */
public abstract class AbstractSmartTableSource<T> implements ITableSource
{
  /**
   * Variable declarations and contexts are built once per table or per column and then reused.
   * Per-cell values come from the value factories below, which read the current-cell fields at
   * evaluation time.
   */
  protected static final Logger LOGGER = Logger.getPackageLogger(AbstractSmartTableSource.class);

  private HashMap<String, Integer> columnNameToIndexMap = new HashMap<String, Integer>();
  /**
   * Cache for table variables and values
   **/
  private IIvyScriptContext tableContext;
  private Variable[] tableVariables;

  protected T sourceObject;
  protected int rowCount = 0;
  protected int columnCount = 0;

  /**
   * The class repository to use for this table
   */
  private IIvyScriptClassRepository classRepository;

  /**
   * Information about the current column
   */
  private String currentColumnName;
  /** might also be a column id, if the column name is null **/
  private int currentColumnIndex;

  // The currently processed cell
  /**
   * row index of the row currently being processed, is currently always equal
   * to ${rowIndex}
   */
  private int currentRowIndex;
  /**
   * original row index, is equal to currentRowIndex when no sorting is applied
   */
  private int currentOriginalRowIndex;
  /**
   * Cache for the column variables and values
   */
  private Map<Integer, Variable[]> columnVariables = new HashMap<Integer, Variable[]>();
  private Map<Integer, IIvyScriptContext> columnContexts = new HashMap<Integer, IIvyScriptContext>();

  /**
   * the context of the whole table, should be available to all column data
   * contexts
   */
  private IIvyScriptContext baseContext;

  /**
   * Evaluated lazily, so a column context created for an earlier row still yields the row now
   * being rendered.
   */
  protected IValueFactory rowIndexValue = new IValueFactory()
  {
    @Override
    public Object createValue(Class<?> type)
    {
      return getCurrentRowIndex();
    }
  };
  protected IValueFactory originalRowIndexValue = new IValueFactory()
  {
    @Override
    public Object createValue(Class<?> type)
    {
      return getCurrentOriginalRowIndex();
    }
  };
  /**
   * Reads the cell through the original row index, so a sorted table still shows the source row's
   * value. A null cell becomes the default string.
   */
  protected IValueFactory valueValue = new IValueFactory()
  {
    @Override
    public Object createValue(Class<?> type)
    {
      Object cellValue = getCellValue(getCurrentOriginalRowIndex(), getCurrentColumnIndex(), getCurrentColumnName());
      if (cellValue == null)
      {
        return IvyDefaultValues.DEFAULT_STRING;
      }
      return cellValue;
    }
  };

  protected AbstractSmartTableSource(IIvyScriptClassRepository _classRepository)
  {
    // With no base context, the table context gets no parent.
    this(_classRepository, null, null);
  }

  protected AbstractSmartTableSource(IIvyScriptClassRepository _classRepository, IIvyScriptContext _baseContext, T _sourceObject)
  {
    classRepository = _classRepository;
    baseContext = _baseContext;
    sourceObject = _sourceObject;
  }

  private Variable[] getCachedTableVariables()
  {
    // Declared at most once. Later changes in declareTableVariables have no effect on this
    // instance.
    if (tableVariables == null)
    {
      tableVariables = getTableVariables();
    }
    return tableVariables;
  }

  @Override
  public Variable[] getTableVariables()
  {
    List<Variable> tableVariableList = new ArrayList<Variable>();
    declareTableVariables(tableVariableList, classRepository);
    return tableVariableList.toArray(new Variable[tableVariableList.size()]);
  }

  /**
   * Override this method, to declare table scoped variables. Usually you also
   * need to add implement {@link #setTableVariableValues(IIvyScriptContext)} in
   * order to set the value.
   */
  public abstract void declareTableVariables(List<Variable> variables, IIvyScriptClassRepository repository);
  
  @Override
  public IIvyScriptContext getTableScriptContext()
  {
    if (tableContext == null)
    {
      // The table context is a child of baseContext, so base variables stay visible to table and
      // column scripts.
      tableContext = IvyScriptContextFactory.createIvyScriptContext(baseContext);
      declareVariables(tableContext, getCachedTableVariables());
      setTableVariableValues(tableContext);
    }
    return tableContext;
  }

  protected abstract void setTableVariableValues(IIvyScriptContext context);

  private Variable[] getCachedColumnVariables(int columnIndex, String columnName)
  {
    // Keyed by the resolved column index, not the name.
    Variable[] variables = columnVariables.get(columnIndex);
    if (variables == null)
    {
      variables = getColumnVariables(columnIndex, columnName);
      columnVariables.put(columnIndex, variables);
    }
    return variables;
  }

  @Override
  public Variable[] getColumnVariables(int columnIndex, String columnName)
  {
    List<Variable> columnVariableList = new ArrayList<Variable>();
    delareColumnVariables(columnVariableList, classRepository, columnIndex, columnName);
    return columnVariableList.toArray(new Variable[columnVariableList.size()]);
  }

  /**
   * Override this method, to declare column scoped variables
   */
  public abstract void delareColumnVariables(List<Variable> variables, IIvyScriptClassRepository repository, int columnIndex, String columnName);

  @Override
  public final IIvyScriptContext getCellScriptContext(int rowIndex, int columnIndex, String columnName)
  {
    // These fields must be set before the column context is built or reused. setColumnVariables
    // and the value factories read them for the current cell.
    currentRowIndex = rowIndex;
    currentOriginalRowIndex = getOriginalRowIndex(rowIndex);
    currentColumnIndex = getCachedColumnIndex(columnName, columnIndex);
    currentColumnName = columnName;

    IIvyScriptContext columnContext = columnContexts.get(currentColumnIndex);
    // One context per column is shared by all rows. Only the value factories produce per-row
    // values.
    if (columnContext == null)
    {
      // The parent is the table context, so table-scoped variables resolve inside column scripts.
      columnContext = IvyScriptContextFactory.createIvyScriptContext(getTableScriptContext());
      declareVariables(columnContext, getCachedColumnVariables(currentColumnIndex, columnName));
      setColumnVariables(columnContext, currentColumnName, currentColumnIndex);
      columnContexts.put(currentColumnIndex, columnContext);
    }
    return columnContext;
  }
  
  @Override
  public String getColumnName(String columnName, int columnIndex)
  {
    // A non-empty explicit name wins over the name derived from the index.
    if (StringUtils.isNotEmpty(columnName))
    {
      return columnName;
    }
    return getColumnName(columnIndex);
  }

  protected abstract void setColumnVariables(IIvyScriptContext context, String columnName, int columnIndex);

  protected abstract Object getCellValue(int rowIndex, int columnIndex, String columnName);

  @Override
  public int getOriginalRowIndex(int rowIndex)
  {
    // Unsorted tables map each row to itself.
    return rowIndex;
  }

  /**
   * Resolves the column index for a column name and caches it. Unknown
   * column names are mapped to their hash code.
   */
  protected final int getCachedColumnIndex(String columnName, int defaultColumnIndex)
  {
    // Blank names bypass the cache and return the given index unchanged.
    if (StringUtils.isNotBlank(columnName))
    {
      final Integer value = columnNameToIndexMap.get(columnName);
      if (value != null)
      {
        // Once a name is cached, the defaultColumnIndex of later calls is ignored.
        return value;
      }
      int columnIndex = getColumnIndex(columnName, defaultColumnIndex);
      if(columnIndex<0){
        // A negative index from getColumnIndex means an unknown name. The name's hash code is then
        // used as a stable per-name key, so each unknown column still gets its own cached
        // variables and context.
        columnIndex = columnName.hashCode();
      }
      columnNameToIndexMap.put(columnName, columnIndex);
      return columnIndex;
    }
    return defaultColumnIndex;
  }

  @Override
  public int getRowCount()
  {
    return rowCount;
  }

  @Override
  public int getColumnCount()
  {
    return columnCount;
  }

  @Override
  public abstract String getColumnName(int columnIndex);

  /**
   * @param columnId columnId might be used as id
   * @param defaultColumnIndex defaultColumnIndex might be used as an id if columnId is blank
   * @return the column index of the column by name, may return invalid column
   * indexes <code><0</code> for unknown column names
   */
  protected abstract int getColumnIndex(String columnId, int defaultColumnIndex);

  @Override
  public boolean isSortable()
  {
    return false;
  }

  protected int getCurrentColumnIndex()
  {
    return currentColumnIndex;
  }

  protected String getCurrentColumnName()
  {
    return currentColumnName;
  }

  protected int getCurrentRowIndex()
  {
    return currentRowIndex;
  }

  protected int getCurrentOriginalRowIndex()
  {
    return currentOriginalRowIndex;
  }

  public IIvyScriptClassRepository getClassRepository()
  {
    return classRepository;
  }

  /**
   * Add a {@link IvyScriptProcessVariables} to the given variables.
   * @see #declareTableVariables(List, IIvyScriptClassRepository)
   * @see #delareColumnVariables(List, IIvyScriptClassRepository, int, String)
   */
  protected void addVariable(List<Variable> variables, IvyScriptProcessVariables variable, IIvyScriptClassRepository repository)
  {
    // Variables are declared with the CMS help context.
    variables.add(variable.getVariable(repository, IvyScriptProcessVariableHelp.HelpContext.CMS));
  }

  protected static void addVariable(List<Variable> variables, IvyScriptProcessVariables variable, IIvyClass<?> type)
  {
    variables.add(variable.getVariable(type, IvyScriptProcessVariableHelp.HelpContext.CMS));
  }

  /**
   * Set the {@link IValueFactory} for the variable in the given
   * {@link IIvyScriptContext}
   */
  protected static void setActiveVariable(IIvyScriptContext context, IvyScriptProcessVariables variable, IValueFactory valueFactory)
  {
    try
    {
      context.setActiveValueFactory(variable.getVariableName(), valueFactory);
    }
    catch (IvyScriptException ex)
    {
      // Failures are only logged. The variable then stays without an active value factory and
      // rendering continues.
      LOGGER.warn("Could not set variable ''{0}'' to the context.", ex, variable);
    }
  }

  protected static void setVariable(IIvyScriptContext context, String name, Object value)
  {
    try
    {
      context.setObject(name, value);
    }
    catch (IvyScriptException ex)
    {
      LOGGER.warn("Could not set variable ''{0}'' to the context.", ex, name);
    }
  }

  protected static void declareVariables(IIvyScriptContext context, Variable[] variables)
  {
    // A variable that is already declared is logged and skipped. The earlier declaration, with its
    // type, stays in effect.
    for (Variable variable : variables)
    {
      try
      {
        context.declareVariable(variable.getName(), variable.getType());
      }
      catch (IvyScriptVariableAlreadyDeclaredException ex)
      {
        LOGGER.warn("Could not declare variable ''{0}'' in context.", ex, variable.getName());
      }
    }
  }
}
