/*
 * Turns a content object's string content into an HTML table written inline to the response, with
 * an optional caption, header row, footer row, and a page selector placed above and/or below the
 * table. renderInline builds a SmartTableContext from the configuration and the content. That
 * context supplies the rows, columns, visibility, HTML attributes, template filling and hrefs; the
 * static render methods only read from it and assemble HtmlTag trees. Header, body and footer rows
 * share one column-spanning scheme: a cell whose attributes carry a colspan absorbs the following
 * columns. The selector is built by scanning a format string of {token} placeholders.
 * createConfigurationDescription declares the configuration keys that the render methods read.
 */
package ch.veltavan.ivy.renderer.internal.smart.table;

import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.config.ConfigFormat;
import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.config.desc.ConfigDescEntry;
import ch.veltavan.ivy.config.desc.ConfigNode;
import ch.veltavan.ivy.config.desc.ConfigNodeType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.renderer.IRendererManager;
import ch.veltavan.ivy.renderer.internal.AbstractConfigurableRenderer;
import ch.veltavan.ivy.renderer.internal.renderer.RenderInfo;
import ch.veltavan.ivy.renderer.smart.table.ISmartTableConstants;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.text.html.HtmlElement;
import ch.veltavan.text.html.HtmlString;
import ch.veltavan.text.html.HtmlTag;
import ch.veltavan.util.NestedProperties;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  Renders a content object value as HTML table.
 *
 */
public class SmartTableRenderer
  extends AbstractConfigurableRenderer
  implements ISmartTableConstants
{
  /**
   * Bundle name passed, together with this class's loader, to the ConfigDesc built in
   * createConfigurationDescription.
   */
  public static final String RESOURCE_BUNDLE  = "ch.veltavan.ivy.renderer.internal.smart.table.TextRes";

  /**
   * Each match is the shortest stretch of literal text (group 1) followed by one brace pair, whose
   * content is group 3. For "{x}-{y} rows", the first match gives "" and "x", and the second gives
   * "-" and "y". Text after the last closing brace ("rows") is never matched, so renderSelector
   * appends it separately. DOTALL lets literal text span line breaks.
   */
  private static final Pattern selectorPattern = Pattern.compile("(.*?)(\\{)(.*?)(\\})", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

  public SmartTableRenderer(IRendererManager _rendererManager)
  {
    super(_rendererManager);
  }

  /**
   * Renders the header table row.
   * @param rendererContext
   * @return header row
   */
  private static HtmlTag renderHeader(SmartTableContext rendererContext)
  {
    // Attributes come from the context under "header.thead" and "header.tr", keys declared in the
    // header config group.
    HtmlTag header = new HtmlTag("thead", rendererContext.getHtmlAttributes("header.thead"));
    HtmlTag headerRow = new HtmlTag("tr", rendererContext.getHtmlAttributes("header.tr"));
    header.addHtmlElement(headerRow);
    int columns = rendererContext.getColumnCount();
    // With no columns at all, one empty th still gives the row a cell.
    if (columns == 0)
    {
      headerRow.add(new HtmlTag("th"));
    }

    //Add header cells
    for (int index = 0 ; index < columns; index++)
    {
      if (rendererContext.isColumnVisible(index))
      {
        HtmlTag headerCell = renderHeaderCell(rendererContext, index, null);
        headerRow.addHtmlElement(headerCell);
        // Column spanning: a colspan of n pulls the next n-1 columns into this same cell, clipped
        // at the last column. Each pulled column that is visible renders into the existing cell;
        // each hidden one lowers the colspan by one. Example with 5 columns, index 1 and colspan
        // 3: endColSpan = min(4,5)-1 = 3, so columns 2 and 3 are merged. If column 3 is hidden,
        // the colspan drops to 2. The outer loop then resumes at index 4, so merged columns never
        // get their own cell.
        int colspan = getColspan(headerCell);
        if (colspan > 1)
        {
          int endColSpan = Math.min(index + colspan, columns)-1;
          while (index < endColSpan)
          {
            index++;
            if (rendererContext.isColumnVisible(index))
            {
              renderHeaderCell(rendererContext, index, headerCell);
            }
            else
            {
              colspan --;
              setColspan(headerCell, colspan);
            }
          }
        }
      }
    }
    return header;
  }

  /**
   * Returns the colspan atribute of the given cellTag.
   * @param cellTag
   * @return colspan
   */
  private static int getColspan(HtmlTag cellTag)
  {
    // Returns 0 when there is no attribute map, no colspan entry, or a value that does not parse.
    // Callers therefore treat 0 and 1 alike, as "no spanning".
    Map<Object,Object> attributes = cellTag.getAttributes();
    if (attributes != null)
    {
      Object colspanValue = attributes.get("colspan");
      if (colspanValue != null)
      {
        try
        {
          return Integer.parseInt(colspanValue.toString());
        }
        catch(Exception e)
        {
          return 0;
        }
      }
    }
    return 0;
  }

  /**
   * Sets the colspan attribute of the given cellTag.
   * @param cellTag
   * @param colspan
   */
  private static void setColspan(HtmlTag cellTag, int colspan)
  {
    Map<Object,Object> attributes = cellTag.getAttributes();
    if (attributes != null)
    {
      // A span of one or less is the HTML default, so the attribute is dropped rather than written
      // as "1". Nothing happens when the tag has no attribute map.
      if (colspan <= 1)
      {
        attributes.remove("colspan");
      }
      else
      {
        attributes.put("colspan", String.valueOf(colspan));
      }
    }
  }

  /**
   * Renders the footer table row.
   * @param rendererContext
   * @return footer row
   */
  private static HtmlTag renderFooter(SmartTableContext rendererContext)
  {
    HtmlTag footer = new HtmlTag("tfoot", rendererContext.getHtmlAttributes("footer.tfoot"));
    HtmlTag footerRow = new HtmlTag("tr", rendererContext.getHtmlAttributes("footer.tr"));
    footer.addHtmlElement(footerRow);
    int columns = rendererContext.getColumnCount();
    // Same zero-column guard and spanning loop as renderHeader, but building td cells with the
    // "footer.*" attributes.
    if (columns == 0)
    {
      footerRow.add(new HtmlTag("td"));
    }
    for (int index = 0 ; index < columns; index++)
    {
      if (rendererContext.isColumnVisible(index))
      {
        HtmlTag footerCell = renderFooterCell(rendererContext, index, null);
        footerRow.addHtmlElement(footerCell);
        int colspan = getColspan(footerCell);
        if (colspan > 1)
        {
          int endColSpan = Math.min(index + colspan, columns)-1;
          while (index < endColSpan)
          {
            index++;
            if (rendererContext.isColumnVisible(index))
            {
              renderFooterCell(rendererContext, index, footerCell);
            }
            else
            {
              colspan --;
              setColspan(footerCell, colspan);
            }
          }
        }
      }
    }
    return footer;
  }

  /**
   * Renders table row if an empty table is shown.
   * @param rendererContext
   * @return table row
   */
  private static HtmlTag renderEmptyRow(SmartTableContext rendererContext)
  {
    HtmlTag emptyRow = new HtmlTag("tr");
    HtmlTag emptyCell = new HtmlTag("td");
    emptyRow.addHtmlElement(emptyCell);
    // The single cell spans every visible column. The colspan attribute is only written when more
    // than one column is visible, matching the rule setColspan keeps.
    int visibleColumnCount = rendererContext.getVisibleColumnCount();
    if (visibleColumnCount > 1)
    {
      emptyCell.addAttribute("colspan", ""+rendererContext.getVisibleColumnCount());
    }
    // The text comes from the "table.empty.value" property after template filling by the context.
    emptyCell.setValue(rendererContext.fillTemplate(rendererContext
                                                    .getProperty("table.empty.value")));
    return emptyRow;
  }

  /**
   * Renders the body table row.
   * @param rendererContext
   * @return body row
   * @throws RequestException
   */
  private static HtmlTag renderBody(SmartTableContext rendererContext)
    throws RequestException
  {
    // The tbody reads its attributes from "body.thead", which is the key declared with tag "tbody"
    // in the body config group.
    HtmlTag body = new HtmlTag("tbody", rendererContext.getHtmlAttributes("body.thead"));
    int rows = rendererContext.getVisibleRowCount();
    if (rows > 0)
    {
      int visibleRowIndex = 0;
      // rowIndex walks source indexes starting at the base index, while visibleRowIndex counts
      // from 0 within the rendered rows. Example: base 20 with 10 visible rows renders source rows
      // 20 to 29 as visible rows 0 to 9.
      int rowIndex = rendererContext.getSourceBaseIndex();
      rows += rowIndex;

      //Add body cells
      for (; rowIndex < rows; rowIndex++)
      {
        body.addHtmlElement(renderBodyRow(rendererContext, rowIndex, visibleRowIndex));
        visibleRowIndex ++;
      }
    }
    else
    {
      // Zero (or fewer) visible rows yields the single placeholder row instead of an empty tbody.
      body.addHtmlElement(renderEmptyRow(rendererContext));
    }
    return body;
  }

  /**
   * Renders a body table row.
   * @param rendererContext
   * @param rowIndex
   * @param visibleRowIndex
   * @return body row
   * @throws RequestException
   */
  private static HtmlTag renderBodyRow(SmartTableContext rendererContext, int rowIndex,
          int visibleRowIndex)
    throws RequestException
  {
    Hashtable<Object,Object> attributes;
    // Even/odd striping is decided by the position among rendered rows (visibleRowIndex), not by
    // the source row index.
    if (rendererContext.isEven(visibleRowIndex))
    {
      attributes = rendererContext.getHtmlAttributes("body.even.tr");
    }
    else
    {
      attributes = rendererContext.getHtmlAttributes("body.odd.tr");
    }
    HtmlTag bodyRow = new HtmlTag("tr", attributes);
    int columns = rendererContext.getColumnCount();
    for (int index = 0 ; index < columns; index++)
    {
      if (rendererContext.isColumnVisible(index))
      {
        // Body cells use the same colspan merge as renderHeader. Merged visible columns render
        // their value into the cell of the first column, using that column's source row.
        HtmlTag bodyCell = renderBodyCell(rendererContext,
                rowIndex, visibleRowIndex, index, null);
        bodyRow.addHtmlElement(bodyCell);
        int colspan = getColspan(bodyCell);
        if (colspan > 1)
        {
          int endColSpan = Math.min(index + colspan, columns)-1;
          while (index < endColSpan)
          {
            index++;
            if (rendererContext.isColumnVisible(index))
            {
              renderBodyCell(rendererContext, rowIndex, visibleRowIndex, index, bodyCell);
            }
            else
            {
              colspan --;
              setColspan(bodyCell, colspan);
            }
          }
        }
      }
    }
    return bodyRow;
  }

  /**
   * Renders a body table cell.
   * @param rendererContext
   * @param rowIndex
   * @param visibleRowIndex
   * @param columnIndex
   * @return body cell
   * @throws RequestException
   */
  private static HtmlTag renderBodyCell(SmartTableContext rendererContext, int rowIndex,
          int visibleRowIndex, int columnIndex, HtmlTag bodyCell)
    throws RequestException
  {
    // A new td gets the context's per-position cell attributes first, then the column's own
    // "body.td" nested properties. A passed-in cell is one being extended by a colspan, so it
    // keeps the attributes it already has.
    if (bodyCell == null)
    {
      Map<Object,Object> attributes = rendererContext.getBodyCellAttributes(visibleRowIndex, columnIndex);
      bodyCell = new HtmlTag("td", attributes);
      bodyCell.addAttributes(rendererContext.getColumn(columnIndex)
              .getNestedProperties("body.td"));
    }
    HtmlTag cellLink = renderBodyCellLink(rendererContext, rowIndex, columnIndex);
    String value = rendererContext.getCellValue(rowIndex, columnIndex);
    // Without a link the value goes straight into the cell; with one it becomes the anchor's text
    // and the anchor is added to the cell.
    if (cellLink == null)
    {
      bodyCell.setValue(value);
    }
    else
    {
      cellLink.setValue(value);
      bodyCell.addHtmlElement(cellLink);
    }
    return bodyCell;
  }

  /**
   * Renders a body table cell link.
   * @param rendererContext
   * @param rowIndex
   * @param columnIndex
   * @return link tag or null
   */
  private static HtmlTag renderBodyCellLink(SmartTableContext rendererContext, int rowIndex,
          int columnIndex)
  {
    // Returns null unless the column has "link.value" nested properties with an "ivp" entry and
    // the href builder yields a non-null href.
    NestedProperties properties = rendererContext.getColumn(columnIndex).getNestedProperties("link.value");
    if (properties != null)
    {
      String ivp = properties.getProperty("ivp");
      if (ivp != null)
      {
        String columnName = rendererContext.getColumnName(columnIndex);
        String href = null;
        // Internal recordsets link by row index and column name only. Otherwise the optional
        // "row.index", "column.index" and "column.name" entries are handed to the href builder
        // along with both indexes and the column name.
        if (rendererContext.isInternalRecordset())
        {
          href = rendererContext.getHrefBuilder().getInternalSelectionHref(ivp, rowIndex, columnName);
        }
        else
        {
          String rowIndexAttribute = properties.getProperty("row.index");
          String columnIndexAttribute = properties.getProperty("column.index");
          String columnNameAttribute = properties.getProperty("column.name");
          // When a row index attribute is requested, the row index is first mapped back through
          // getOrginalRowIndex. This only changes the local copy used for the href.
          if (rowIndexAttribute != null)
          {
            rowIndex = rendererContext.getOrginalRowIndex(rowIndex);
          }
          href = rendererContext.getHrefBuilder().getSelectionHref(ivp,
                  rowIndexAttribute, columnIndexAttribute,
                  columnNameAttribute, rowIndex, columnIndex, columnName);
        }
        if (href != null)
        {
          // Anchor attributes are layered: context "body.a" first, then the column's
          // "link.value.a" properties, then the computed href.
          Hashtable<Object,Object> attributes = rendererContext.getNestedProperties("body.a");
          return new HtmlTag("a",attributes)
                  .addAttributes(properties.getNestedProperties("a"))
                  .addAttribute("href", href);
        }
      }
    }
    return null;
  }

  /**
   * Renders a header table cell.
   * @param rendererContext
   * @param columnIndex
   * @return header cell
   */
  private static HtmlTag renderHeaderCell(SmartTableContext rendererContext,
           int columnIndex, HtmlTag headerCell)
  {
    if (headerCell == null)
    {
      // A new th takes the context's header attributes for this column, then the column's
      // "header.th" properties. A passed-in cell is being extended by a colspan.
      Hashtable<Object,Object> attributes = rendererContext.getHeaderCellAttributes(columnIndex);
      headerCell = new HtmlTag("th", attributes);
      headerCell.addAttributes(rendererContext.getColumn(columnIndex)
              .getNestedProperties("header.th"));
    }
    String headerValue = null;
    // "auto.header.value" set to true labels each column with its column name. Otherwise the
    // column's own "header.value" is used, which may be null.
    if (getBoolean(rendererContext.getProperty("auto.header.value"), false))
    {
      headerValue = rendererContext.getColumnName(columnIndex);
    }
    else
    {
      headerValue = rendererContext.getColumn(columnIndex).getProperty("header.value");
    }
    headerCell.setValue(headerValue);

    // Sort links appear only when the source is sortable, the column sets "sort.value" to true,
    // and the source maps the column name and index to a non-null sort name.
    if (rendererContext.getSource().isSortable()
      && getBoolean(rendererContext.getColumn(columnIndex).getProperty("sort.value"), false))
    {
      String columnName = rendererContext.getColumnName(columnIndex);
      columnName = rendererContext.getSource().getColumnName(columnName, columnIndex);
      if (columnName != null)
      {
        String ascendingHref = rendererContext.getHrefBuilder().getSortAscHref(columnName);
        String descendingHref = rendererContext.getHrefBuilder().getSortDescHref(columnName);
        Hashtable<Object,Object> linkAttributes = rendererContext.getHtmlAttributes("sort.a");

        HtmlTag ascendingLink = new HtmlTag("a", linkAttributes);
        ascendingLink.addAttribute("href", ascendingHref);
        HtmlTag descendingLink = new HtmlTag("a", linkAttributes);
        descendingLink.addAttribute("href", descendingHref);
        // Both links are always added, ascending first. The direction the column is currently
        // sorted by uses the "sorted.*" label; every other link uses the "sort.*" label.
        if (rendererContext.isSortAscending(columnIndex))
        {
          ascendingLink.setValue(rendererContext.getProperty("sorted.ascending"));
          headerCell.addHtmlElement(ascendingLink);
          descendingLink.setValue(rendererContext.getProperty("sort.descending"));
          headerCell.addHtmlElement(descendingLink);
        }
        else if (rendererContext.isSortDescending(columnIndex))
        {
          ascendingLink.setValue(rendererContext.getProperty("sort.ascending"));
          headerCell.addHtmlElement(ascendingLink);
          descendingLink.setValue(rendererContext.getProperty("sorted.descending"));
          headerCell.addHtmlElement(descendingLink);
        }
        else
        {
          ascendingLink.setValue(rendererContext.getProperty("sort.ascending"));
          headerCell.addHtmlElement(ascendingLink);
          descendingLink.setValue(rendererContext.getProperty("sort.descending"));
          headerCell.addHtmlElement(descendingLink);
        }
      }
    }
    return headerCell;
  }

  /**
   * Renders a footer table cell.
   * @param rendererContext
   * @param columnIndex
   * @return footer cell
   */
  private static HtmlTag renderFooterCell(SmartTableContext rendererContext, int columnIndex,
          HtmlTag footerCell)
  {
    if (footerCell == null)
    {
      // A new td takes the context's footer attributes for this column, then the column's
      // "footer.td" properties.
      Hashtable<Object,Object> attributes = rendererContext.getFooterCellAttributes(columnIndex);
      footerCell = new HtmlTag("td", attributes);
      footerCell.addAttributes(rendererContext.getColumn(columnIndex)
              .getNestedProperties("footer.td"));
    }
    String footerExpression = rendererContext.getColumn(columnIndex).getProperty("footer.value");
    // "footer.value" is a script expression evaluated against the source's table script context. A
    // missing or empty expression leaves the cell without a value.
    if (footerExpression != null && footerExpression.length() > 0)
    {
      String value = rendererContext.evaluateScriptExpressionToString(footerExpression,
              rendererContext.getSource().getTableScriptContext(), true);
      footerCell.setValue(value);
    }
    return footerCell;
  }

  /**
   * Renders the selector line as table (null if the last selector cell is empty).
   * @param rendererContext
   * @return selector
   */
  private static HtmlTag renderSelector(SmartTableContext rendererContext)
  {
    // A missing or empty "selector.format" means no selector table.
    String format = rendererContext.getProperty("selector.format");
    if (format != null && format.length() > 0)
    {
      HtmlTag selectorTable = new HtmlTag("table", rendererContext.getHtmlAttributes("selector.table"));
      HtmlTag selectorRow = new HtmlTag("tr", rendererContext.getHtmlAttributes("selector.tr"));
      selectorTable.addHtmlElement(selectorRow);

      Matcher matcher = selectorPattern.matcher(format);
      HtmlTag selectorCell = new HtmlTag("td", rendererContext.getHtmlAttributes("selector.td"));
      selectorRow.addHtmlElement(selectorCell);

      // createCells is true when a placeholder directly follows the previous match with no literal
      // text between them. createNextCell becomes true once a placeholder has produced output, and
      // both reset when literal text appears. So literal text and the placeholder after it share a
      // cell, while adjacent placeholders each get a new td. Example: "{x}-{y}" puts x, "-" and y
      // into the initial cell.
      int lastEnd = 0;
      boolean createCells = false;
      boolean createNextCell = false;
      while (matcher.find())
      {
        String beforePattern = matcher.group(1);
        if (beforePattern.length() > 0)
        {
          selectorCell.addHtmlElement(new HtmlString(beforePattern));
          createCells = false;
          createNextCell = false;
        }
        else
        {
          createCells = true;
        }
        String match = matcher.group(3);
        HtmlTag cell = renderSelectorPattern(rendererContext, match,
                selectorRow, selectorCell, createNextCell, createCells);
        // A null result means the token produced nothing (for example "{<}" on the first page), so
        // the current cell and the flags stay as they were.
        if (cell != null)
        {
          selectorCell = cell;
          createNextCell= true;
        }
        lastEnd = matcher.end();
      }
      // Literal text after the last closing brace goes into the current cell.
      if (lastEnd < format.length())
      {
        selectorCell.addHtmlElement(new HtmlString(format.substring(lastEnd)));
      }
      // Only the last cell is checked. A format whose last output cell stays empty, such as "{|<}"
      // on the first page, yields no selector table.
      if (selectorCell.size() > 0)
      {
        return selectorTable;
      }
    }
    return null;
  }

  /**
   * Renders a pattern of the selector string.
   * @param rendererContext
   * @param pattern text or link to render
   * @param createNextCell > true to add a new HtmlTag
   * @return HtmlTag to wich new HtmlTags are added
   */
  private static HtmlTag renderSelectorPattern(SmartTableContext rendererContext,
          String pattern, HtmlTag selectorRow, HtmlTag selectorCell,
          boolean createNextCell, boolean createCells)
  {
    HtmlElement cellElement = null;
    // "|<" and "<" render only when the current page is not the first. ">" and ">|" render only
    // when it is not the last. Each uses the matching "selector.*" label.
    if (pattern.equals("|<"))
    {
      if (rendererContext.getPageIndex() > 0)
      {
        cellElement = renderSelectorBaseLink(rendererContext, "selector.first", pattern, 0);
      }
    }
    else if (pattern.equals("<"))
    {
      if (rendererContext.getPageIndex() > 0)
      {
        cellElement = renderSelectorBaseLink(rendererContext, "selector.previous", pattern,
                rendererContext.getPageIndex() - 1);
      }
    }
    else if (pattern.equals(">"))
    {
      if (rendererContext.getPageIndex() < rendererContext.getPageCount() -1)
      {
        cellElement = renderSelectorBaseLink(rendererContext, "selector.next", pattern,
                rendererContext.getPageIndex() + 1);
      }
    }
    else if (pattern.equals(">|"))
    {
      if (rendererContext.getPageIndex() < rendererContext.getPageCount() -1)
      {
        cellElement = renderSelectorBaseLink(rendererContext, "selector.last", pattern,
                rendererContext.getPageCount() -1);
      }
    }
    else if (pattern.equals("123"))
    {
      // "123" lists page numbers, but only when there is more than one page. With a single page,
      // cellElement stays null and the method returns null.
      if (rendererContext.getPageCount() > 1)
      {
        int maxVisiblePageCount = 19;
        int pageCount = rendererContext.getPageCount();
        int pageIndex = rendererContext.getPageIndex();
        int firstVisiblePageIndex = 0;
        int lastVisiblePageIndex = pageCount - 1;
        boolean showPointsBefore = false;
        boolean showPointsAfter = false;
        // Windowing applies only above 19 pages: the window starts 9 pages before the current one.
        // With 50 pages on index 4, the start of -5 becomes 0, the end is 18, and trailing dots
        // follow. On index 25, the start is 16 and the end is 34, with dots on both sides.
        if (pageCount  > maxVisiblePageCount)
        {
          firstVisiblePageIndex = pageIndex - maxVisiblePageCount / 2;
          // Dots before are shown only when the window starts at index 1 or later.
          if (firstVisiblePageIndex < 1)
          {
            firstVisiblePageIndex = 0;
          }
          else
          {
            showPointsBefore = true;
          }
          lastVisiblePageIndex = firstVisiblePageIndex + maxVisiblePageCount - 1;
          // When the window would reach the second-to-last page or beyond, it is anchored to the
          // last page instead and the trailing dots are dropped. With 50 pages on page index 45
          // the start becomes 49 - 19 + 1 = 31, so indexes 31 to 49 are shown.
          if (lastVisiblePageIndex > pageCount - 2)
          {
            lastVisiblePageIndex = pageCount - 1;
            firstVisiblePageIndex = lastVisiblePageIndex - maxVisiblePageCount + 1;
          }
          else
          {
            showPointsAfter = true;
          }
        }
        if (showPointsBefore)
        {
          // The leading dots get a fresh cell only when an earlier placeholder already produced a
          // cell; otherwise they join the current cell.
          if (createNextCell)
          {
            selectorCell = new HtmlTag("td", rendererContext.getHtmlAttributes("selector.td"));
            selectorRow.addHtmlElement(selectorCell);
          }
          selectorCell.addHtmlElement(new HtmlString("..."));
        }
        for (int i = firstVisiblePageIndex; i <= lastVisiblePageIndex; i++)
        {
          // The current page is plain text and every other page is a link, both labeled with the
          // 1-based number after a space.
          if (i == pageIndex)
          {
            cellElement = new HtmlString(" " + (i + 1));
          }
          else
          {
            cellElement = renderSelectorBaseLink(rendererContext, " " + (i + 1), i);
          }
          // With createCells, every number after index 0 gets its own td. Index 0 gets a new td
          // only when createNextCell is set. Otherwise numbers are appended to the current cell.
          if (((createNextCell && i == 0)) || (createCells && i > 0))
          {
            selectorCell = new HtmlTag("td", rendererContext.getHtmlAttributes("selector.td"));
            selectorRow.addHtmlElement(selectorCell);
          }
          selectorCell.addHtmlElement(cellElement);
        }
        if (showPointsAfter)
        {
          // The trailing dots get their own cell under the same createCells condition as the page
          // numbers.
          if (createCells)
          {
            selectorCell = new HtmlTag("td", rendererContext.getHtmlAttributes("selector.td"));
            selectorRow.addHtmlElement(selectorCell);
          }
          selectorCell.addHtmlElement(new HtmlString("..."));
        }
        // The last cell written becomes the caller's current cell.
        return selectorCell;
      }
    }
    else if (pattern.equalsIgnoreCase("n"))
    {
      // "n" is the 1-based current page and "m" is the page count. Like x, y and z, these letters
      // match in either case.
      cellElement = new HtmlString(String.valueOf(rendererContext.getPageIndex() + 1));
    }
    else if (pattern.equalsIgnoreCase("m"))
    {
      cellElement = new HtmlString(String.valueOf(rendererContext.getPageCount()));
    }
    else if (pattern.equalsIgnoreCase("x"))
    {
      // "x" and "y" are the 1-based numbers of the first and last row shown. With page index 2,
      // page size 10 and 7 visible rows, x is 21 and y is 27. "z" is the total row count.
      cellElement = new HtmlString(String.valueOf(rendererContext.getPageIndex()
              * rendererContext.getPageSize() + 1));
    }
    else if (pattern.equalsIgnoreCase("y"))
    {
      cellElement = new HtmlString(String.valueOf(rendererContext.getPageIndex()
              * rendererContext.getPageSize() + rendererContext.getVisibleRowCount()));
    }
    else if (pattern.equalsIgnoreCase("z"))
    {
      cellElement = new HtmlString(String.valueOf(rendererContext.getRowCount()));
    }
    else
    {
      //create a html element with the pattern string (to print the other selector variables)
      cellElement = new HtmlString(pattern);
    }
    if (cellElement != null)
    {
      // When the previous placeholder produced output, this element starts a new td; otherwise it
      // is appended to the current cell.
      if (createNextCell)
      {
        selectorCell = new HtmlTag("td", rendererContext.getHtmlAttributes("selector.td"));
        selectorRow.addHtmlElement(selectorCell);
      }
      return selectorCell.addHtmlElement(cellElement);
    }
    else
    {
      return null;
    }
  }


  /**
   * Renders a page link of the selector without creating new cells.
   * @param rendererContext
   * @param key property name for the link text
   * @param pattern link text if the property is not set
   * @param pageIndex
   * @return HtmlTag
   */
  private static HtmlTag renderSelectorBaseLink(SmartTableContext rendererContext,
          String key, String pattern, int pageIndex)
  {
      // An unset label property falls back to the token itself, so an unset "selector.first" shows
      // "|<".
      String value = rendererContext.getProperty(key);
      if (value == null)
      {
        value = pattern;
      }
      return renderSelectorBaseLink(rendererContext, value, pageIndex);
  }

  /**
   * Renders a page link of the selector without creating new cells.
   * @param rendererContext
   * @param value link text
   * @param pageIndex
   * @return HtmlTag
   */
  private static HtmlTag renderSelectorBaseLink(SmartTableContext rendererContext,
          String value, int pageIndex)
  {
    // The href for the target page comes from the context's href builder, and the attributes from
    // "selector.a".
    String href = rendererContext.getHrefBuilder().getPageSelectorHref(pageIndex);
    Hashtable<Object,Object> linkAttributes = rendererContext.getHtmlAttributes("selector.a");
    HtmlTag linkTag = new HtmlTag("a", linkAttributes);
    linkTag.addAttribute("href", href);
    linkTag.setValue(value);
    return linkTag;
  }

  /**
   * add a ConfigDescEntry to the ConfigNode
   * @param node
   * @param path
   * @param tag
   * @param group
   * @return ConfigDescEntry
   */
  private ConfigDescEntry addHtmlTagEntry(ConfigNode node, String path, String tag, String group)
  {
    // The group key is passed in both of the last two argument positions, so the even-row and
    // odd-row entries (for example "body.even.tr" and "body.odd.tr") share "body.rows".
    return node.addEntry(path, ConfigNodeType.HTML, tag, group, group);
  }

  private static boolean getBoolean(String booleanValue, boolean defaultBoolean)
  {
    // A null value yields the default. Any other text is true only if Boolean.parseBoolean accepts
    // it as "true" (ignoring case).
    if (booleanValue != null)
    {
      return Boolean.parseBoolean(booleanValue);
    }
    return defaultBoolean;
  }

  /**
   * @return ConfigDesc for the configuration of the rendered output.
   */
  @Override
  protected ConfigDesc createConfigurationDescription()
  {
    // Declares one group each for table, header, body (with even-row and odd-row subgroups),
    // footer, sort and selector. Keys are named after the attribute keys the render methods pass
    // to the context.
    ConfigDesc configDesc = new ConfigDesc(RESOURCE_BUNDLE, SmartTableRenderer.class.getClassLoader(),
            "smart.table.config", "smart.table.config.desc");
    ConfigNode g = configDesc.addGroup("table", "table.desc");
    addHtmlTagEntry(g, "table.table", "table");
    addHtmlTagEntry(g, "table.caption", "caption");

    //Header
    g = configDesc.addGroup("header", "header.desc");
    addHtmlTagEntry(g, "header.thead", "thead");
    addHtmlTagEntry(g, "header.tr", "tr");
    addHtmlTagEntry(g, "header.even.th", "th");
    addHtmlTagEntry(g, "header.odd.th", "th");
    addHtmlTagEntry(g, "header.first.th", "th");
    addHtmlTagEntry(g, "header.last.th", "th");
    addHtmlTagEntry(g, "header.sort.th", "th");

    //Body and even/odd row
    g = configDesc.addGroup("body", "body.desc");
    addHtmlTagEntry(g, "body.thead", "tbody");
    addHtmlTagEntry(g, "body.a", "a");
    ConfigNode even = g.addGroup("body.even.rows", "body.even.rows.desc");
    addHtmlTagEntry(even, "body.even.tr", "tr", "body.rows");
    addHtmlTagEntry(even, "body.even.row.even.td", "td", "body.even.td");
    addHtmlTagEntry(even, "body.even.row.odd.td", "td", "body.odd.td");
    addHtmlTagEntry(even, "body.even.row.first.td", "td", "body.first.td");
    addHtmlTagEntry(even, "body.even.row.last.td", "td", "body.last.td");
    addHtmlTagEntry(even, "body.even.row.sort.td", "td", "body.sort.td");
    ConfigNode odd = g.addGroup("body.odd.rows", "body.odd.rows.desc");
    addHtmlTagEntry(odd, "body.odd.tr", "tr", "body.rows");
    addHtmlTagEntry(odd, "body.odd.row.even.td", "td", "body.even.td");
    addHtmlTagEntry(odd, "body.odd.row.odd.td", "td", "body.odd.td");
    addHtmlTagEntry(odd, "body.odd.row.first.td", "td", "body.first.td");
    addHtmlTagEntry(odd, "body.odd.row.last.td", "td", "body.last.td");
    addHtmlTagEntry(odd, "body.odd.row.sort.td", "td", "body.sort.td");

    //Footer
    g = configDesc.addGroup("footer", "footer.desc");
    addHtmlTagEntry(g, "footer.tfoot", "tfoot");
    addHtmlTagEntry(g, "footer.tr", "tr");
    addHtmlTagEntry(g, "footer.even.td", "td");
    addHtmlTagEntry(g, "footer.odd.td", "td");
    addHtmlTagEntry(g, "footer.first.td", "td");
    addHtmlTagEntry(g, "footer.last.td", "td");
    addHtmlTagEntry(g, "footer.sort.td", "td");

    //Sort
    g = configDesc.addGroup("sort","sort.desc");
    g.addEntry("sort.ascending", ConfigNodeType.STRING, "sort.ascending", "sort.ascending");
    g.addEntry("sort.descending", ConfigNodeType.STRING, "sort.descending", "sort.descending");
    g.addEntry("sorted.ascending", ConfigNodeType.STRING, "sorted.ascending", "sorted.ascending");
    g.addEntry("sorted.descending", ConfigNodeType.STRING, "sorted.descending", "sorted.descending");
    addHtmlTagEntry(g, "sort.a", "a");


    //Selector
    g = configDesc.addGroup("selector","selector.desc");
    // The selector format is offered with five preset formats built from the tokens
    // renderSelectorPattern understands.
    g.addEntry("selector.format", ConfigNodeType.STRING, "selector.format", "selector.format",
            new String[]{"{|<}{<}{123}{>}{>|}{x}-{y} [{z}]", "{|<}{<}{123}{>}{>|}{x}-{y}",
            "{|<}{<}{123}{>}{>|}{n}/{m}", "{|<}{<}{123}{>}{>|}", "{|<}{<}{>}{>|}{n}/{m}"});
    g.addEntry("selector.placement", ConfigNodeType.LIST, "selector.placement", "selector.placement",
            new String[]{"top", "bottom", "both", "none"});
    g.addEntry("selector.first", ConfigNodeType.STRING, "selector.first", "selector.first");
    g.addEntry("selector.previous", ConfigNodeType.STRING, "selector.previous", "selector.previous");
    g.addEntry("selector.next", ConfigNodeType.STRING, "selector.next", "selector.next");
    g.addEntry("selector.last", ConfigNodeType.STRING, "selector.last", "selector.last");
    addHtmlTagEntry(g, "selector.table", "table");
    addHtmlTagEntry(g, "selector.tr", "tr");
    addHtmlTagEntry(g, "selector.td", "td");
    addHtmlTagEntry(g, "selector.a", "a");
    return configDesc;
  }

  /**
   * add a ConfigDescEntry to the ConfigNode
   * @param node
   * @param path
   * @param tag
   * @return ConfigDescEntry
   */
  private ConfigDescEntry addHtmlTagEntry(ConfigNode node, String path, String tag)
  {
    // Uses the path in both of the last two argument positions, unlike the four-argument overload,
    // which uses a shared group key.
    return node.addEntry(path, ConfigNodeType.HTML, tag, path, path);
  }

  /**
   * Produces no output; the table is only rendered inline.
   */
  @Override
  protected void renderDownload(IRequest request, IResponse response,
                                       IContentObjectValue value, NestedProperties configuration)
  {
    //not supported
  }

  /**
   * The content is read as a string and parsed by SmartTableContext. A persistence failure becomes
   * an internal server error. The selector is considered only when the table has rows. "top",
   * "bottom" and "both" are matched ignoring case, and any other or absent placement value uses
   * the bottom. The table is assembled as caption, optional header, body and optional footer. The
   * selector is built once and written before and/or after the table, and a write failure also
   * becomes an internal server error.
   */
  @Override
  protected void renderInline(IRequest request, IResponse response, IContentObjectValue coValue,
                                     NestedProperties configuration)
          throws RequestException
  {
    String valueString = "";
    try
    {
      valueString = coValue.getContentAsString();
    }
    catch (PersistencyException ex)
    {
      throw RequestException.internalServerError(ex, request, response).build();
    }
    SmartTableContext rendererContext = new SmartTableContext(
                    configuration, valueString, new RenderInfo(request, response, coValue));

    boolean showSelectorAtTop = false;
    boolean showSelectorAtBottom = false;
    String selectorPlacement = rendererContext.getProperty("selector.placement");
    if (rendererContext.getRowCount() > 0)
    {
      if ("top".equalsIgnoreCase(selectorPlacement))
      {
        showSelectorAtTop = true;
      }
      else if ("bottom".equalsIgnoreCase(selectorPlacement))
      {
        showSelectorAtBottom = true;
      }
      else if ("both".equalsIgnoreCase(selectorPlacement))
      {
        showSelectorAtTop = true;
        showSelectorAtBottom = true;
      }
      //default
      else
      {
        showSelectorAtBottom = true;
      }
    }

    HtmlTag table = new HtmlTag("table", rendererContext.getHtmlAttributes("table.table"));
    // The caption is added only when the filled "table.caption.value" template is non-empty.
    String caption = rendererContext.fillTemplate(rendererContext.getProperty("table.caption.value"));
    if (caption != null && caption.length() > 0)
    {
      table.addHtmlElement(
              new HtmlTag("caption", rendererContext.getHtmlAttributes("table.caption"))
              .setValue(caption));
    }
    // The header and footer appear only when their "show.value" property is exactly true; both are
    // off when unset.
    if (getBoolean(rendererContext.getProperty("header.show.value"), false))
    {
      table.addHtmlElement(renderHeader(rendererContext));
    }
    table.addHtmlElement(renderBody(rendererContext));
    if (getBoolean(rendererContext.getProperty("footer.show.value"), false))
    {
      table.addHtmlElement(renderFooter(rendererContext));
    }

    try
    {
      // renderSelector may return null, and then no selector is written at either position.
      HtmlTag selectorTable = null;
      if (showSelectorAtTop || showSelectorAtBottom)
      {
        selectorTable = renderSelector(rendererContext);
      }

      Appendable appender = getPlainAppendable(request, response);
      if (showSelectorAtTop && selectorTable != null)
      {
        selectorTable.store(appender);
      }
      table.store(appender);
      if (showSelectorAtBottom && selectorTable != null)
      {
        selectorTable.store(appender);
      }
    }
    catch (IOException ex)
    {
      throw RequestException.internalServerError(ex, request, response).build();
    }
  }

  /**
   * Only NestedProperties configurations are accepted, matching the NESTED_PROPERTIES format
   * reported below; null is rejected.
   */
  public boolean acceptConfiguration(Object configurationValue)
  {
    if (configurationValue instanceof NestedProperties)
    {
      return true;
    }
    return false;
  }

  /**
   * No template configuration value is offered.
   */
  public Object createTemplateConfigValue()
  {
    return null;
  }

  public ConfigFormat getConfigFormat()
  {
    return ConfigFormat.NESTED_PROPERTIES;
  }
}
