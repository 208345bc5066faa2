package ch.veltavan.ivy.renderer.internal.smart.table;

import ch.veltavan.ivy.renderer.internal.renderer.RenderInfo;
import ch.veltavan.ivy.renderer.smart.table.ISortableTableSource;
import ch.veltavan.ivy.renderer.smart.table.ITableSource;
import ch.veltavan.ivy.renderer.smart.table.SmartTableColumn;
import ch.veltavan.ivy.renderer.smart.table.SmartTableProperties;
import ch.veltavan.ivy.renderer.smart.table.TableSourceFactory;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableNotFoundException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.objects.util.IvyScriptObjectEnvironment;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.log.Logger;
import ch.veltavan.util.NestedProperties;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * This contains the render information.
 */

public class SmartTableContext extends SmartTableProperties
{
  private static final long serialVersionUID = 5428949230876416503L;

  private static final Logger LOGGER = Logger.getPackageLogger(SmartTableContext.class);

  /** The render information from the individual page */
  private RenderInfo info;

  /** The table data source */
  private ITableSource source;
  /** The href builder */
  private SmartTableHrefBuilder hrefBuilder;
  
  /** The first visible row */
  private int baseIndex = 0;
  /** The total number of rows */
  private int rowCount = 0;
  /** The number of visible rows */
  private int visibleRowCount = 0;
  /** The page index */
  private int pageIndex = 0;
  /** The number of pages */
  private int pageCount = 0;
  /** The size of the page */
  private int pageSize = 0;
  
  /** The columns */
  private SmartTableColumn columns[];
  /** This is the parsed instruction for the value attribute of each column. */
  private IIvyScriptInstruction[] columnValueInstructions;
  /** This are the support (sortable) name of each column. */
  private String[] columnNames;
  /** This is number of visible columns */
  private int visibleColumnCount;
  /** This indicates for each column whether it is sorted */
  private int[] sortedColumns;
  /** This indicates for each column whether it is visible */
  private boolean visibleColumns[];
  /** This indicates for each column whether it is even */
  private boolean evenColumns[];
  /** This indicates for each column whether it is the first visible column */
  private boolean firstVisibleColumn[];
  /** This indicates for each column whether it is the last visible column */
  private boolean lastVisibleColumn[];
  /** Cached body cell attributes per column, for even and odd rows. */
  private Hashtable<Object, Object>[] evenBodyRowsAttributes;
  private Hashtable<Object, Object>[] oddBodyRowsAttributes;

  /** This tells weather we have a internal or a paged recordset */
  protected boolean isInternalRecordset = false;
  /** The renderer data recordset of the individual page */
  private Map<String, Object> rendererData;
  /** The sorted data recordset of the individual page */
  private Map<String, Object> sortedData;

  /**
   * Constructs a new properties objekt for extended html attributes
   * 
   * @param _defaults
   * @param properties
   * @param _info
   * @throws RequestException
   */
  public SmartTableContext(NestedProperties _defaults, String properties, RenderInfo _info) throws RequestException
  {
    // defaults and info are assigned before init(), which reads the script context, engine and
    // logger through info.
    super(properties);
    defaults = _defaults;
    info = _info;
    init();
  }

  /**
   * This indicates whether a column is the first visible one.
   * 
   * @param columnIndex
   * @return true if the column is the first visible one.
   */
  public boolean isFirstVisibleColumn(int columnIndex)
  {
    return firstVisibleColumn[columnIndex];
  }

  /**
   * This indicates whether a column is the last visible one.
   * 
   * @param index
   * @return true if the column is the last visible one.
   */
  public boolean isLastVisibleColumn(int index)
  {
    return lastVisibleColumn[index];
  }

  /**
   * This indicates whether a column is visible.
   * 
   * @param columnIndex
   * @return true if the column is visible.
   */
  public boolean isColumnVisible(int columnIndex)
  {
    return visibleColumns[columnIndex];
  }

  /**
   * This indicates whether a column is even.
   * 
   * @param columnIndex
   * @return true if the column is even.
   */
  public boolean isColumnEven(int columnIndex)
  {
    return evenColumns[columnIndex];
  }

  /**
   * This indicates whether a column is sorted.
   * 
   * @param columnIndex
   * @return true if the column is sorted.
   */
  public boolean isSort(int columnIndex)
  {
    // A nonzero entry means the column is sorted; its sign gives the direction.
    if (sortedColumns[columnIndex] != 0)
    {
      return true;
    }
    else
    {
      return false;
    }

  }

  /**
   * This indicates whether a column is sorted ascending.
   * 
   * @param columnIndex
   * @return true if the column is sorted ascending.
   */
  public boolean isSortAscending(int columnIndex)
  {
    if (sortedColumns[columnIndex] > 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * This indicates whether a column is sorted descending.
   * 
   * @param columnIndex
   * @return <code>true</code> if the column is sorted descending, <code>false</code> otherwise
   */
  public boolean isSortDescending(int columnIndex)
  {
    if (sortedColumns[columnIndex] < 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Returns the number of columns.
   * 
   * @return the number of columns.
   */
  public int getColumnCount()
  {
    return columns.length;
  }

  /**
   * This is the number of visible columns.
   * 
   * @return the visible column count.
   */
  public int getVisibleColumnCount()
  {
    return visibleColumnCount;
  }

  /**
   * Returns the column
   * 
   * @param columnIndex
   * @return the column for the specified column index.
   */
  @Override
  public SmartTableColumn getColumn(int columnIndex)
  {
    return columns[columnIndex];
  }

  /**
   * This is the column name for the specified column index.
   * 
   * @param columnIndex
   * @return the column name.
   */
  public String getColumnName(int columnIndex)
  {
    return columnNames[columnIndex];
  }

  /**
   * Gets a property of the underlying table for the given key
   * 
   * @param key
   * @return the hashtable for the attributes
   */
  public Hashtable<Object, Object> getHtmlAttributes(String key)
  {
    return getNestedProperties(key);
  }

  public RenderInfo getRendererInfo()
  {
    return info;
  }

  /**
   * Returns the source index of the first displayed data record
   * 
   * @return the source index
   */
  public int getSourceBaseIndex()
  {
    // An internal recordset always starts at source index 0; otherwise the source index is the
    // page's base index.
    if (isInternalRecordset)
    {
      return 0;
    } else {
    return baseIndex;
    }
  }

  /**
   * Returns the current page index
   * 
   * @return the page index
   */
  public int getPageIndex()
  {
    return pageIndex;
  }

  /**
   * Returns the page size
   * 
   * @return the page size
   */
  public int getPageSize()
  {
    return pageSize;
  }

  /**
   * Returns the number of pages
   * 
   * @return the page count
   */
  public int getPageCount()
  {
    return pageCount;
  }

  /**
   * Returns the number of visible rows
   * 
   * @return the visible row count
   */
  public int getVisibleRowCount()
  {
    return visibleRowCount;
  }

  /**
   * Returns the total number of rows
   * 
   * @return the row count
   */
  public int getRowCount()
  {
    return rowCount;
  }

  /**
   * Returns the orginal row index in the datasource for the given displayed row index
   * 
   * @param rowIndex
   * @return the orginal row index
   */
  public int getOrginalRowIndex(int rowIndex)
  {
    return source.getOriginalRowIndex(rowIndex);
  }

  /**
   * This evaluates all the embedded script expressons in the template.
   * 
   * @param template
   * @return the resulting string
   */
  public String fillTemplate(String template)
  {
    // A null or empty template gives "" without evaluating anything.
    if (StringUtils.isEmpty(template))
    {
      return "";
    }
    try
    {
      return getRendererInfo().expandEmbeddedScripts(template, source.getTableScriptContext());
    }
    catch (RequestException ex)
    {
      // If expansion fails the warning is logged and the raw template is returned unchanged.
      info.getRuntimeLogger().warn("Could not execute template: {0}", ex, new Object[] { template });
    }
    return template;
  }

  /**
   * This evaluates all the embedded script expressons in the template.
   * 
   * @param template
   * @param context
   * @return the resulting string
   */
  public String fillTemplate(String template, IIvyScriptContext context)
  {
    try
    {
      return getRendererInfo().expandEmbeddedScripts(template, context);
    }
    catch (RequestException ex)
    {
      info.getRuntimeLogger().warn("Could not execute template: {0}", ex, new Object[] { template });
    }
    return template;
  }

  /**
   * This evaluates the scriptable source attribute of the table and creates the table source from its result.
   * 
   * @throws RequestException
   */
  private void initSource() throws RequestException
  {
    IIvyScriptContext baseContext = info.getIvyScriptContext();
    String sourceName = getProperty("table.source");
    // A failed source expression is logged and yields null, which is passed on to the factory as
    // it is.
    Object sourceObject = executeScriptExpression(sourceName, baseContext, true);
    source = TableSourceFactory.createSource(info.getIvyScriptClassRepository(), baseContext, sourceObject);
  }

  private SmartTableHrefBuilder createHrefBuilder()
  {
    String tableName = info.coUri();
    return new SmartTableHrefBuilder(info, tableName);
  }

  private void init() throws RequestException
  {
    initData();
    initSource();
    initIndexes();
    initColumns();
    initSorting();
  }

  /** Initializes the data */
  private void initData() throws RequestException
  {
    IIvyScriptContext baseContext = info.getIvyScriptContext();
    // check for rendererData
    try
    {
      rendererData = (Map<String, Object>) baseContext.getObject("rendererData");
    }
    catch (IvyScriptVariableNotFoundException ex)
    {
      // if there is no rendererData recordset available, use an empty recordset.
      rendererData = new HashMap<String, Object>(0);
    }
    // check for sortedData
    try
    {
      sortedData = (Map<String, Object>) baseContext.getObject("sortedData");
    }
    catch (IvyScriptVariableNotFoundException ex)
    {
      // if there is no sortedData recordset available, use an empty recordset.
      sortedData = new HashMap<String, Object>(0);
    }
  }

  /**
   * This evaluates all the indexes used for paging
   */
  private void initIndexes()
  {
    // Missing or unparsable paging values count as 0, which means the first page and, for the page
    // size, the default below.
    pageIndex = objectToInt(getRendererDataValue("page"), 0);
    int sourceRowCount = source.getRowCount();
    pageSize = objectToInt(getRendererDataValue("pageSize"), 0);
    if (pageSize == 0)
    {
      String pageSizeExpression = getProperty("table.default.page.size.value");
      // If no default expression is set or it does not give an integer, the page size falls back
      // to the source row count, which puts all rows on one page.
      pageSize = evaluateScriptExpressionToInt(pageSizeExpression, source.getTableScriptContext(), sourceRowCount);
    }
    else if (pageSize < 0)
    {
      // A negative stored page size also means all rows on one page.
      pageSize = sourceRowCount;
    }
    // First row of the requested page, for example page 2 with page size 10 gives base index 20.
    baseIndex = pageIndex * pageSize;

    // For an internal recordset all source rows count as visible and the base index is not
    // subtracted, while getSourceBaseIndex returns 0 to match.
    visibleRowCount = sourceRowCount;
    if (!isInternalRecordset)
    {
      visibleRowCount -= baseIndex;
    }
    if (visibleRowCount > 0)
    {
      // Visible rows are the smaller of the page size and the rows left after the base index, for
      // example 25 rows, page 2, size 10 gives 5; a page past the end gives 0.
      visibleRowCount = (pageSize < visibleRowCount) ? pageSize : visibleRowCount;
    }
    else
    {
      visibleRowCount = 0;
    }

    if (isInternalRecordset)
    {
      rowCount = objectToInt(getRendererDataValue("size"), 0);
    }
    else
    {
      rowCount = sourceRowCount;
    }
    if (pageSize > 0)
    {
      // Rounds up, so 25 rows with page size 10 give 3 pages; when the page size is 0 (an empty
      // source with no default) pageCount keeps its previous value.
      pageCount = (rowCount + pageSize - 1) / pageSize;
    }
  }

  /**
   * This creates the columns and evaluates all the scriptable properties for them.
   * 
   * @throws RequestException
   */
  private void initColumns() throws RequestException
  {
    columns = getColumns();
    int columnCount = getColumnCount();
    // Without configured columns, one column is created per source column, with an HTML-escaped
    // value and the source's column name.
    if (columnCount <= 0)
    {
      columnCount = source.getColumnCount();
      columns = new SmartTableColumn[columnCount];
      for (int i = 0; i < columnCount; i++)
      {
        SmartTableColumn column = new SmartTableColumn();
        column.setProperty("body.value", "ivy.html.escape(value)");
        String sourceColumnName = source.getColumnName(i);
        if (sourceColumnName != null)
        {
          column.setProperty("name.value", sourceColumnName);
        }
        columns[i] = column;
      }
    }

    // The name values
    columnNames = new String[columnCount];
    for (int i = 0; i < columnCount; i++)
    {
      // The name template is evaluated first; if it is empty the source column name is used, and
      // if that is null too the name becomes "".
      String columnName = fillTemplate(columns[i].getProperty("name.value"));
      if (StringUtils.isEmpty(columnName))
      {
        columnName = source.getColumnName(i);
        if (columnName == null)
        {
          columnName = "";
        }
      }
      else
      {
        columnName = columnName.trim();
      }
      columnNames[i] = columnName;
    }

    // The value instructions
    columnValueInstructions = new IIvyScriptInstruction[columnCount];
    for (int i = 0; i < columnCount; i++)
    {
      String instruction = columns[i].getProperty("body.value");
      // Each value expression is parsed once, against the cell context of row 0, and the same
      // instruction is reused for every row in getCellValue; an expression that does not parse
      // leaves null here.
      columnValueInstructions[i] = parseExpression(instruction, source.getCellScriptContext(0, i, columnNames[i]), null);
    }

    // The visible colums
    visibleColumnCount = 0;
    visibleColumns = new boolean[columnCount];
    evenColumns = new boolean[columnCount];
    // The even/odd flags alternate over visible columns only, so with visible, hidden, visible the
    // columns 0 and 2 are even and odd; hidden columns stay false.
    boolean even = true;
    for (int i = 0; i < columnCount; i++)
    {
      visibleColumns[i] = evaluateColumnCondition(i);
      if (visibleColumns[i])
      {
        visibleColumnCount++;
        evenColumns[i] = even;
        even = !even;
      }
    }

    // The first visible column
    firstVisibleColumn = new boolean[columnCount];
    for (int i = 0; i < columnCount; i++)
    {
      if (visibleColumns[i])
      {
        firstVisibleColumn[i] = true;
        // Setting i to columnCount ends the loop after the first visible column.
        i = columnCount;
      }
    }
    // The last visible column
    lastVisibleColumn = new boolean[columnCount];
    for (int i = columnCount - 1; i >= 0; i--)
    {
      if (visibleColumns[i])
      {
        lastVisibleColumn[i] = true;
        // Setting i to 0 makes the next decrement end the loop after the last visible column.
        i = 0;
      }
    }
    // These caches start empty and are filled per column on demand by getBodyCellAttributes.
    oddBodyRowsAttributes = new Hashtable[columnCount];
    evenBodyRowsAttributes = new Hashtable[columnCount];
  }

  /**
   * This initializes the sorting information and sorts the data if the source is sortable.
   */
  private void initSorting()
  {
    int columnCount = getColumnCount();
    
    String sortColumnName = getRendererDataValueAsString("sortColumn");
    String sortDirection = getRendererDataValueAsString("sortDirection");
    
    if (source instanceof ISortableTableSource)
    {
      ISortableTableSource sortedSource = (ISortableTableSource) source;
      List<Integer> rowIndexToOriginalSourceIndex = (List<Integer>) getSortedDataValue("sortedIndexList");
      if (rowIndexToOriginalSourceIndex != null)
      {
        // The stored index order is reapplied only when it has one entry per current source row; a
        // list from a source whose row count has changed is ignored.
        if (rowIndexToOriginalSourceIndex.size() == source.getRowCount())
        {
          // use/sort stored index values
          sortedSource.sort(rowIndexToOriginalSourceIndex);
        }
      }

      String sortedColumnName = getSortedDataValueAsString("sortColumn");
      String sortedDirection = getSortedDataValueAsString("sortDirection");

      // Sorting runs only when the requested column or direction differs, ignoring case, from the
      // stored one; if both are null on each side nothing is sorted.
      boolean needsSorting = !StringUtils.equalsIgnoreCase(sortedColumnName, sortColumnName)
              || !StringUtils.equalsIgnoreCase(sortedDirection, sortDirection);
      if (needsSorting)
      {
        // Sort by the requested column and remember the result
        ISortableTableSource.Order order = ISortableTableSource.Order.stringToOrder(sortDirection);
        rowIndexToOriginalSourceIndex = sortedSource.sort(sortColumnName, order);
        // The new order is written into the sortedData map, which is the context variable when it
        // exists or the empty map created in initData otherwise.
        putSortedDataValue("sortedIndexList", rowIndexToOriginalSourceIndex);
        putSortedDataValue("sortColumn", sortColumnName);
        putSortedDataValue("sortDirection", sortDirection);
      }
    }
    
    // initialize sortedColumns
    sortedColumns = new int[columnCount];
    if (sortColumnName != null)
    {
      for (int i = 0; i < columnCount; i++)
      {
        if (columnNames[i].equalsIgnoreCase(sortColumnName))
        {
          // Any direction other than DESC, including null or an unknown value, marks the column as
          // ascending.
          if ("DESC".equalsIgnoreCase(sortDirection))
          {
            sortedColumns[i] = -1;
          }
          else
          {
            sortedColumns[i] = 1;
          }
        }
      }
    }
  }

  /**
   * For an internal recordset keys are "$" plus the key, otherwise info.coUri() plus "$" plus the
   * key, which keeps values of different tables in the same map apart.
   */
  private Object getRendererDataValue(String key)
  {
    if (isInternalRecordset)
    {
      return rendererData.get("$" + key);
    }
    else
    {
      return rendererData.get(info.coUri() + "$" + key);
    }
  }


  private String getRendererDataValueAsString(String key)
  {
    if (isInternalRecordset)
    {
      return ObjectUtils.toString(rendererData.get("$" + key), null);
    }
    else
    {
      return ObjectUtils.toString(rendererData.get(info.coUri() + "$" + key), null);
    }
  }

  /**
   * Sorted data is always keyed with the info.coUri() prefix, whether the recordset is internal or
   * not.
   */
  private Object getSortedDataValue(String key)
  {
    return sortedData.get(info.coUri() + "$" + key);
  }

  private String getSortedDataValueAsString(String key)
  {
    return ObjectUtils.toString(sortedData.get(info.coUri() + "$" + key), null);
  }

  private void putSortedDataValue(String key, Object value)
  {
    sortedData.put(info.coUri() + "$" + key, value);
  }
  
  /**
   * Returns null when the column has no parsed instruction; otherwise it evaluates the instruction
   * for this cell.
   */
  public String getCellValue(int rowIndex, int columnIndex) throws RequestException
  {
    // This is the instrucion for the value.
    IIvyScriptInstruction instr = columnValueInstructions[columnIndex];
    if (instr != null)
    {
      IIvyScriptContext context = source.getCellScriptContext(rowIndex, columnIndex, getColumnName(columnIndex));
      Object value = null;
      // On a runtime failure the error is logged and value stays null.
      try
      {
        value = executeScriptInstruction(instr, context);
      }
      catch (IvyScriptRuntimeException ex)
      {
        String columnName = getColumnName(columnIndex);
        if ((columnName == null) || (columnName.length() <= 0))
        {
          // Column and row numbers in the log message are 1-based, and an unnamed column is shown
          // by its number.
          columnName = String.valueOf(columnIndex + 1);
        }
        info.getRuntimeLogger().error("Could not execute script instruction \"{0}\" for column \"{1}\" and row \"{2}\"", ex,
                new Object[] { instr.toString(), columnName, rowIndex + 1 });
      }

      // Ivy default objects render as an empty string.
      if (IvyDefaultValues.isDefaultObject(value))
      {
        return "";
      }
      if (value instanceof String)
      {
        return (String) value;
      }
      else if (value != null)
      {
        // Non-string values are formatted through the object environment when one exists,
        // otherwise with toString().
        IIvyScriptObjectEnvironment objectEnvironment = IvyScriptObjectEnvironment
                .getIvyScriptObjectEnvironment();
        if (objectEnvironment != null)
        {
          return objectEnvironment.format(null, value);
        }
        else
        {
          return value.toString();
        }
      }
    }
    return null;
  }

  /**
   * Evaluates the expression and converts it to a string
   * 
   * @param expression
   * @param context
   * @param logException
   * @return the function result or null
   */
  public String evaluateScriptExpressionToString(String expression, IIvyScriptContext context, boolean logException)
  {
    if ((expression != null) && (expression.length() > 0))
    {
      Object value = executeScriptExpression(expression, context, logException);
      if (value != null)
      {
        return value.toString();
      }
    }
    return null;
  }

  /**
   * Evaluates the expression and converts it to an integer.<br>
   * The specified default value is returned if the specified value can not be converted to an integer.
   * 
   * @param expression
   * @param context
   * @param defaultValue
   * @return the expression result
   */
  public int evaluateScriptExpressionToInt(String expression, IIvyScriptContext context, int defaultValue)
  {
    if ((expression != null) && (expression.length() > 0))
    {
      Object value = executeScriptExpression(expression, context, true);
      return objectToInt(value, defaultValue);
    }
    return defaultValue;
  }

  /**
   * Converts an object to an integer value. <br>
   * If the object can not be converted to an integer, the specified default value is returned.
   * 
   * @param value
   * @param defaultValue
   * @return the object as integer
   */
  private int objectToInt(Object value, int defaultValue)
  {
    // Numbers are truncated by intValue, so 2.7 gives 2; strings that do not parse, and any other
    // type, give the default.
    if (value == null)
    {
      return defaultValue;
    }
    else if (value instanceof Number)
    {
      return ((Number) value).intValue();
    }
    else if (value instanceof String)
    {
      return NumberUtils.toInt((String) value, defaultValue);
    }
    return defaultValue;
  }

  /**
   * Evaluates the scrit instruction.<br>
   * No exception is thrown, in case of an exception the result is null.
   * 
   * @param instruction
   * @param context
   * @param returnType
   * @param logException
   * @return the result of the expression or null
   */
  public Object executeScriptExpression(String instruction, IIvyScriptContext context, IIvyClass<?> returnType, boolean logException)
  {
    // Every exception from parsing or execution is caught here, so callers get null instead of an
    // exception.
    try
    {
      IIvyScriptInstruction instr = parseExpression(instruction, context, returnType);
      return executeScriptInstruction(instr, context);
    }
    catch (Exception ex)
    {
      // With logException the failure goes to the runtime logger as a warning, otherwise to the
      // package logger at info level.
      if (logException)
      {
        info.getRuntimeLogger().warn("Could not execute expression ''{0}''", ex, new Object[] { instruction });
      }
      else
      {
        LOGGER.info("Could not execute expression ''{0}''", ex, new Object[] { instruction, ex });
      }
    }
    return null;
  }

  /**
   * Evaluates the scrit instruction without any type argument.<br>
   * No exception is thrown, in case of an exception the result is null.
   * 
   * @param instruction
   * @param context
   * @param logException
   * @return the result of the expression or null
   */
  public Object executeScriptExpression(String instruction, IIvyScriptContext context, boolean logException)
  {
    return executeScriptExpression(instruction, context, null, logException);
  }

  /**
   * Parses a script instruction and returns an instruction object<br>
   * If an error occurres, null is returne.
   * 
   * @param instruction
   * @param context
   * @param returnType
   * @return The instruction
   * @throws RequestException
   */
  private IIvyScriptInstruction parseExpression(String instruction, IIvyScriptContext context, IIvyClass<?> returnType)
          throws RequestException
  {
    if (instruction != null)
    {
      try
      {
        // A parse error is swallowed and yields null, and executeScriptInstruction returns null
        // for a null instruction.
        return info.getIvyScriptEngine().check(instruction, context, returnType);
      }
      catch (IvyScriptParserException e)
      {
        // a parse error yields no instruction
      }
    }
    return null;
  }

  /**
   * Executes an instruction
   * 
   * @param instruction
   * @param context
   * @return the result of the expression
   * @throws IvyScriptRuntimeException
   * @throws RequestException
   */
  public Object executeScriptInstruction(IIvyScriptInstruction instruction, IIvyScriptContext context)
          throws IvyScriptRuntimeException, RequestException
  {
    if (instruction != null)
    {
      return info.getIvyScriptEngine().execute(instruction, context);
    }
    return null;
  }

  /**
   * Thise evaluates the scriptable condition attribute for each column. If the value is not a <code>Boolean</code> or the
   * condition returns <code>false</code>, then the column is set to invisible, otherwise it is visible.
   * 
   * @param columnIndex
   * @return <code>false</code> if the column should not be rendered
   */
  private boolean evaluateColumnCondition(int columnIndex)
  {
    String conditionExpression = columns[columnIndex].getProperty("condition.value");
    // A missing or blank condition makes the column visible.
    if (conditionExpression != null)
    {
      conditionExpression = conditionExpression.trim();
      if (conditionExpression.length() > 0)
      {
        Object result = executeScriptExpression(conditionExpression, source.getTableScriptContext(), true);
        // A non-Boolean result, including the null from a failed evaluation, hides the column.
        if (!(result instanceof Boolean))
        {
          return false;
        }
        if (!((Boolean) result).booleanValue())
        {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * The table source
   * 
   * @return the table source
   */
  public ITableSource getSource()
  {
    return source;
  }

  /**
   * Returns a href builder.
   * 
   * @return a href builder
   */
  public SmartTableHrefBuilder getHrefBuilder()
  {
    // The builder is created on first use and reused afterwards.
    if (hrefBuilder == null)
    {
      hrefBuilder = createHrefBuilder();
    }
    return hrefBuilder;
  }

  public Map<Object, Object> getBodyCellAttributes(int visibleRowIndex, int columnIndex)
  {
    Hashtable<Object, Object> attributes = null;

    // Attributes are looked up in this order: sorted column, last visible, first visible, then the
    // column's even or odd style.
    if (isEven(visibleRowIndex))
    {
      attributes = evenBodyRowsAttributes[columnIndex];
      if (attributes == null)
      {
        if (isSort(columnIndex))
        {
          attributes = getHtmlAttributes("body.even.row.sort.td");
        }
        if (attributes == null)
        {
          if (isLastVisibleColumn(columnIndex))
          {
            attributes = getHtmlAttributes("body.even.row.last.td");
          }
          if (attributes == null)
          {
            if (isFirstVisibleColumn(columnIndex))
            {
              attributes = getHtmlAttributes("body.even.row.first.td");
            }
            if (attributes == null)
            {
              if (isColumnEven(columnIndex))
              {
                attributes = getHtmlAttributes("body.even.row.even.td");
              }
              else
              {
                attributes = getHtmlAttributes("body.even.row.odd.td");
              }
            }
          }
        }
        if (attributes == null)
        {
          // An empty map is cached when nothing is found, so the lookup is not repeated for this
          // column and row parity.
          attributes = new Hashtable<Object, Object>(0);
        }
        evenBodyRowsAttributes[columnIndex] = attributes;
      }
    }
    else
    {
      attributes = oddBodyRowsAttributes[columnIndex];
      if (attributes == null)
      {
        if (isSort(columnIndex))
        {
          attributes = getHtmlAttributes("body.odd.row.sort.td");
        }
        if (attributes == null)
        {
          if (isLastVisibleColumn(columnIndex))
          {
            attributes = getHtmlAttributes("body.odd.row.last.td");
          }
          if (attributes == null)
          {
            if (isFirstVisibleColumn(columnIndex))
            {
              attributes = getHtmlAttributes("body.odd.row.first.td");
            }
            if (attributes == null)
            {
              if (isColumnEven(columnIndex))
              {
                attributes = getHtmlAttributes("body.odd.row.even.td");
              }
              else
              {
                attributes = getHtmlAttributes("body.odd.row.odd.td");
              }
            }
          }
        }
        if (attributes == null)
        {
          attributes = new Hashtable<Object, Object>(0);
        }
        oddBodyRowsAttributes[columnIndex] = attributes;
      }
    }
    // An empty attribute map is returned as null.
    if (attributes.isEmpty())
    {
      return null;
    }
    else
    {
      return attributes;
    }
  }

  /**
   * This is a Map with the attributes for the header.
   * 
   * @param columnIndex
   * @return the header attributes
   */
  public Hashtable<Object, Object> getHeaderCellAttributes(int columnIndex)
  {
    Hashtable<Object, Object> attributes = null;
    // Same order as the body cells, but header attributes are not cached and may be null.
    if (isSort(columnIndex))
    {
      attributes = getHtmlAttributes("header.sort.th");
    }
    if (attributes == null)
    {
      if (isLastVisibleColumn(columnIndex))
      {
        attributes = getHtmlAttributes("header.last.th");
      }
      if (attributes == null)
      {
        if (isFirstVisibleColumn(columnIndex))
        {
          attributes = getHtmlAttributes("header.first.th");
        }
        if (attributes == null)
        {
          if (isColumnEven(columnIndex))
          {
            attributes = getHtmlAttributes("header.even.th");
          }
          else
          {
            attributes = getHtmlAttributes("header.odd.th");
          }
        }
      }
    }
    return attributes;
  }

  /**
   * This is a Map with the attributes for the footer.
   * 
   * @param columnIndex
   * @return the footer attributes
   */
  public Hashtable<Object, Object> getFooterCellAttributes(int columnIndex)
  {
    Hashtable<Object, Object> attributes = null;
    // Same order as the header, not cached, and the result may be null.
    if (isSort(columnIndex))
    {
      attributes = getHtmlAttributes("footer.sort.td");
    }
    if (attributes == null)
    {
      if (isLastVisibleColumn(columnIndex))
      {
        attributes = getHtmlAttributes("footer.last.td");
      }
      if (attributes == null)
      {
        if (isFirstVisibleColumn(columnIndex))
        {
          attributes = getHtmlAttributes("footer.first.td");
        }
        if (attributes == null)
        {
          if (isColumnEven(columnIndex))
          {
            attributes = getHtmlAttributes("footer.even.td");
          }
          else
          {
            attributes = getHtmlAttributes("footer.odd.td");
          }
        }
      }
    }
    return attributes;
  }

  /**
   * Checks whether the value is even.
   * 
   * @param index
   * @return true if the value is even.
   */
  public boolean isEven(int index)
  {
    // A negative odd index gives a remainder of -1, so it counts as odd as well.
    if ((index % 2) == 0)
    {
      return true;
    }
    return false;
  }

  public boolean isInternalRecordset() {
    return isInternalRecordset;
  }

  @Override
  public synchronized boolean equals(Object obj)
  {
    // Equality is identity: two contexts are equal only if they are the same object.
    if (this == obj)
    {
      return true;
    }
    else
    {
      return false;
    }
  }  
}
