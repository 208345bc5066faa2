package ch.veltavan.ivy.renderer.smart.table;

import ch.veltavan.ivy.renderer.internal.smart.table.SmartTableRenderer;

/**
 * The constants of a smart table.
 * Where the hierarchy is relevant, two constants were use.
 */
public interface ISmartTableConstants
{
  /**
   * Built from the class literal, so this name follows SmartTableRenderer if that class is renamed
   * or moved.
   */
  String SMART_TABLE_RENDERER_CLASS_NAME = SmartTableRenderer.class.getName();

  /**
   * The source of a smart table
   * <p><code><table>.source</code></p> 
   */
  String SOURCE_VALUE = "table.source";
  /**
   * The caption of a smart table
   * <p><code><table>.caption.value</code></p> 
   */
  String CAPTION_VALUE = "table.caption.value";
  /**
   * The empty message of a smart table
   * <p><code><table>.empty.value</code></p> 
   */
  String EMPTY_TABLE_VALUE = "table.empty.value";
  /**
   * The default page size of a smart table
   * <p><code><table>.default.page.size.value</code></p> 
   */
  String DEFAULT_PAGE_SIZE_VALUE = "table.default.page.size.value"; 

  /**
   * The default sort column of a smart table
   * <p><code><table>.default.sort.value</code></p> 
   */
  String DEFAULT_SORT_VALUE = "default.sort.value";

  /**
   * Show the headers if no headers are defined ?
   * <p><code><table>.auto.header.value</code></p> 
   */
  String AUTO_HEADERS_VALUE = "auto.header.value";

  /**
   * A column with its properties
   * <p><code><table>.col<column name num></code> =<code></table>.<column name num> + <column properties></code></p> 
   */
  String COLUMN = "col";
  /**
   * The display name of the column
   * <p><code><table>.col#.name.value</code></p> 
   */
  String COLUMN_NAME_VALUE = "name.value";
  /**
   * Column: Show the header ?
   * <p><code><table>.col#.header.show.value</code></p> 
   */
  String HEADER_SHOW_VALUE = "header.show.value";
  /**
   * Column: The HTML header of the column
   * <p><code><table>.col#.header.value</code></p> 
   */
  String HEADER_VALUE = "header.value";
  /**
   * Column: The CSL body of the column
   * <p><code><table>.col#.body.value</code></p> 
   */
  String BODY_VALUE = "body.value";
  /**
   * Column: Default escaping of the body value for each row
   * <p><code><table>.col#.body.default.body.value.value</code><br>
   * <code><table>.header.show.value</code></p> 
   */
  String DEFAULT_BODY_VALUE_VALUE = "ivy.html.escape(value)";
  /**
   * Column: Show the footer ?
   * <p><code><table>.col#.footer.show.value</code></p> 
   */
  String FOOTER_SHOW_VALUE = "footer.show.value";
  /**
   * Column: The HTML footer of the column
   * <p><code><table>.col#.footer.value</code></p> 
   */
  String FOOTER_VALUE = "footer.value";
  /**
   * Column: The CSL condition script of the column
   * <p><code><table>.col#.condition.value</code></p> 
   */
  String CONDITION_VALUE = "condition.value";
  /**
   * Column: The CSL link script of the column
   * <p><code><table>.col#.link.value</code></p> 
   */
  String LINK_VALUE = "link.value"; 
  /**
   * Column Link: The target IVP of the link
   * <p><code><table>.col#.link.a.ivp.value</code></p> 
   */  
  String LINK_IVP = "ivp";
  /**
   * Column Link: The HTML attribute of the link<br>
   * The column row ID is defined by "row.index"<br>
   * The column column ID is defined by "column.name"
   * <p><code><table>.col#.link.a.(whatever).value</code></p> 
   */
  String LINK_ATTR = "a";
  /**
   * Column Link: The row index attribute name of the link
   * <p><code><table>.col#.link.row.index.value</code></p> 
   */
  String LINK_ROW_INDEX = "row.index";
  /**
   * Column Link: The column index attribute name of an link
   * <p><code><table>.col#.link.column.index.value</code></p> 
   */
  String LINK_COLUMN_INDEX = "column.index";
  /**
   * Column Link: The HTML column name attribute name of the link
   * <p><code><table>.col#.link.column.name.value</code></p> 
   */
  String LINK_COLUMN_NAME = "column.name";
  
  /**
   * The sort statement of the column
   * <p><code><table>.col#.sort.value</code><br>
   * Possible parameters:
   * <ul>
   * <li>row - current object</li>
   * <li>index - current index</li>
   * <li>originalIndex - original index</li>
   * <li>column - current column name</li>
   * <li>currentData - see renderer data</li>
   * <li>counter - counter object</li>
   * <li>userData - optional user object</li>
   * </ul>
   * </p> 
   */
  String SORT_VALUE = "sort.value";
  
  /**
   * The caption of the table
   * <p><code><table>.table.caption</code></p> 
   */
  String CAPTION_ATTR = "table.caption";
  
  /**
   * The table of the table
   * <p><code><table>.table.table</code></p> 
   */
  String TABLE_ATTR = "table.table";
  
  /**
   * The HTML header tag of the table
   * <p><code><table>.table.header.thead</code></p> 
   */
  String HEADER_ATTR = "header.thead";
  
  /**
   * The HTML header row tag of the table
   * <p><code><table>.table.header.tr</code></p> 
   */
  String HEADER_ROW_ATTR = "header.tr";
  
  /**
   * The HTML header cell tag of the table
   * <p><code><table>.table.header.th</code></p> 
   */
  String HEADER_CELL_ATTR = "header.th";
  
  /**
   * The HTML header cell even tag of the table
   * <p><code><table>.table.header.even.th</code></p> 
   */
  String HEADER_EVEN_CELL_ATTR = "header.even.th";
  
  /**
   * The HTML header cell odd tag of the table
   * <p><code><table>.table.header.odd.th</code></p> 
   */
  String HEADER_ODD_CELL_ATTR = "header.odd.th";
  
  /**
   * The HTML header first cell tag of the table
   * <p><code><table>.table.header.first.th</code></p> 
   */
  String HEADER_FIRST_CELL_ATTR = "header.first.th";
  
  /**
   * The HTML header last cell tag of the table
   * <p><code><table>.table.header.last.th</code></p> 
   */
  String HEADER_LAST_CELL_ATTR = "header.last.th";
  
  /**
   * The HTML header sort cell tag of the table
   * <p><code><table>.table.header.sort.th</code></p> 
   */
  String HEADER_SORT_CELL_ATTR = "header.sort.th";
  
  /**
   * The HTML footer tag of the table
   * <p><code><table>.table.footer.tfoot</code></p> 
   */
  String FOOTER_ATTR = "footer.tfoot";
  
  /**
   * The HTML footer row tag of the table
   * <p><code><table>.table.footer.tr</code></p> 
   */
  String FOOTER_ROW_ATTR = "footer.tr";
  
  /**
   * The HTML footer cell tag of the table
   * <p><code><table>.table.footer.td</code></p> 
   */
  String FOOTER_CELL_ATTR = "footer.td";
  
  /**
   * The HTML footer cell even tag of the table
   * <p><code><table>.table.footer.even.td</code></p> 
   */
  String FOOTER_EVEN_CELL_ATTR = "footer.even.td";
  
  /**
   * The HTML footer cell odd tag of the table
   * <p><code><table>.table.footer.odd.td</code></p> 
   */
  String FOOTER_ODD_CELL_ATTR = "footer.odd.td";
  
  /**
   * The HTML footer first cell tag of the table
   * <p><code><table>.table.footer.first.td</code></p> 
   */
  String FOOTER_FIRST_CELL_ATTR = "footer.first.td";
  
  /**
   * The HTML footer last cell tag of the table
   * <p><code><table>.table.footer.last.td</code></p> 
   */
  String FOOTER_LAST_CELL_ATTR = "footer.last.td";
  
  /**
   * The HTML footer sort cell tag of the table
   * <p><code><table>.table.footer.sort.td</code></p> 
   */
  String FOOTER_SORT_CELL_ATTR = "footer.sort.td";
  
  /**
   * The HTML body even row tag of the table
   * <p><code><table>.table.body.even.tr</code></p> 
   */
  String BODY_EVEN_ROW_ATTR = "body.even.tr";
  
  /**
   * The HTML body even row first cell tag of the table
   * <p><code><table>.table.body.even.row.first.td</code></p> 
   */
  String BODY_EVEN_ROW_FIRST_COLUMN_ATTR = "body.even.row.first.td";
  
  /**
   * The HTML body even row last cell tag of the table
   * <p><code><table>.table.body.even.row.last.td</code></p> 
   */
  String BODY_EVEN_ROW_LAST_COLUMN_ATTR = "body.even.row.last.td";
  
  /**
   * The HTML body even row even cell tag of the table
   * <p><code><table>.table.body.even.row.even.td</code></p> 
   */
  String BODY_EVEN_ROW_EVEN_COLUMN_ATTR = "body.even.row.even.td";
  
  /**
   * The HTML body even row odd cell tag of the table
   * <p><code><table>.table.body.even.row.odd.td</code></p> 
   */
  String BODY_EVEN_ROW_ODD_COLUMN_ATTR = "body.even.row.odd.td";
  
  /**
   * The HTML body even row sort cell tag of the table
   * <p><code><table>.table.body.even.row.sort.td</code></p> 
   */
  String BODY_EVEN_ROW_SORT_ATTR = "body.even.row.sort.td";
  
  /**
   * The HTML body odd row tag of the table
   * <p><code><table>.table.body.odd.tr</code></p> 
   */
  String BODY_ODD_ROW_ATTR = "body.odd.tr";
  
  /**
   * The HTML body odd row first cell tag of the table
   * <p><code><table>.table.body.odd.row.first.td</code></p> 
   */
  String BODY_ODD_ROW_FIRST_COLUMN_ATTR = "body.odd.row.first.td";
  
  /**
   * The HTML body odd row last cell tag of the table
   * <p><code><table>.table.body.odd.row.last.td</code></p> 
   */
  String BODY_ODD_ROW_LAST_COLUMN_ATTR = "body.odd.row.last.td";
  
  /**
   * The HTML body odd row even cell tag of the table
   * <p><code><table>.table.body.odd.row.even.td</code></p> 
   */
  String BODY_ODD_ROW_EVEN_COLUMN_ATTR = "body.odd.row.even.td";
  
  /**
   * The HTML body odd row odd cell tag of the table
   * <p><code><table>.table.body.odd.row.odd.td</code></p> 
   */
  String BODY_ODD_ROW_ODD_COLUMN_ATTR = "body.odd.row.odd.td";
  
  /**
   * The HTML body odd row sort cell tag of the table
   * <p><code><table>.table.body.odd.row.sort.td</code></p> 
   */
  String BODY_ODD_ROW_SORT_ATTR = "body.odd.row.sort.td";
  
  /**
   * The HTML body row link tag of the table
   * <p><code><table>.table.body.a</code></p> 
   */
  String BODY_LINK_ATTR = "body.a";
  
  /**
   * The HTML body row cell tag of the table
   * <p><code><table>.table.body.td</code></p> 
   */
  String BODY_CELL_ATTR = "body.td";
  
  /**
   * The HTML body row tag of the table
   * <p><code><table>.table.body.thead</code></p> 
   */
  String BODY_ATTR = "body.thead";
  
  /**
   * The selector format
   * <p><code><table>.selector.format</code></p> 
   */
  String SELECTOR_FORMAT = "selector.format";

  /**
   * The selector placement
   * <p><code><table>.selector.placement</code></p> 
   */
  String SELECTOR_PLACEMENT = "selector.placement";

  /**
   * Place the selector at the top
   * <p><code><table>.selector.top</code></p> 
   */
  String SELECTOR_PLACEMENT_TOP = "top";
  /**
   * Place the selector at the bottom
   * <p><code><table>.selector.bottom</code></p> 
   */
  String SELECTOR_PLACEMENT_BOTTOM = "bottom";

  /**
   * Place the selector at both (top and bottom)
   * <p><code><table>.selector.both</code></p> 
   */
  String SELECTOR_PLACEMENT_BOTH = "both";

  /**
   * Place the nothing.
   * <p><code><table>.selector.none</code></p> 
   */
  String SELECTOR_PLACEMENT_NONE = "none";

  /**
   * The first page link
   * <p><code><table>.selector.first</code></p> 
   */
  String SELECTOR_FIRST = "selector.first";
  /**
   * The previous page link
   * <p><code><table>.selector.previous</code></p> 
   */
  String SELECTOR_PREVIOUIS = "selector.previous";
  /**
   * The next page link
   * <p><code><table>.selector.next</code></p> 
   */
  String SELECTOR_NEXT = "selector.next";
  /**
   * The last page link
   * <p><code><table>.selector.last</code></p> 
   */
  String SELECTOR_LAST = "selector.last";
  
  /**
   * The HTML selector table tag of the table
   * <p><code><table>.table.selector.table</code></p> 
   */
  String SELECTOR_TABLE_ATTR = "selector.table";
  
  /**
   * The HTML selector row tag of the table
   * <p><code><table>.table.selector.tr</code></p> 
   */
  String SELECTOR_ROW_ATTR = "selector.tr";
  
  /**
   * The HTML selector cell tag of the table
   * <p><code><table>.table.selector.td</code></p> 
   */
  String SELECTOR_CELL_ATTR = "selector.td";
  
  /**
   * The HTML selector link tag of the table
   * <p><code><table>.table.selector.a</code></p> 
   */
  String SELECTOR_LINK_ATTR = "selector.a";
  
  /**
   * Sorting ascending direction
   * <p><code><table>.sort.ascending</code></p> 
   */
  String SORT_ASCENDING = "sort.ascending";
  /**
   * Sorting descending direction
   * <p><code><table>.sort.descending</code></p> 
   */
  String SORT_DESCENDING = "sort.descending";
  /**
   * A column however is sorted ascending (you don't sort this)
   * <p><code><table>.sorted.ascending</code></p> 
   */
  String SORTED_ASCENDING = "sorted.ascending";
  /**
   * A column however is sorted descending (you don't sort this)
   * <p><code><table>.sorted.descending</code></p> 
   */
  String SORTED_DESCENDING = "sorted.descending";

  /**
   * The HTML link tag of the table
   * <p><code><table>.table.sort.a</code></p> 
   */
  String SORT_LINK = "sort.a";
  
  /**
   * HTML element and attribute names used in the generated markup. LINK_TAG has the same text "a"
   * as LINK_ATTR but names the element, while LINK_ATTR names a property key.
   */
  String LINK_TAG = "a";
  String LINK_HREF_ATTR = "href";
  String HEADER_CELL_TAG = "th";
  String CELL_TAG = "td";
  String ROW_TAG = "tr";
  String BODY_TAG = "tbody";
  String FOOTER_TAG = "tfoot";
  String HEADER_TAG = "thead";
  String CAPTION_TAG = "caption";
  /**
   * The *_TAG values must be valid HTML element names, since they are written out as tags as they
   * are.
   */
  String TABLE_TAG = "table";

  /**
   * Name under which smart table messages are logged.
   */
  String LOG = "SmartTable";
  
  /**
   * Key of the renderer data map that holds per-table state such as the "<table>$page" entries.
   */
  String RENDERER_DATA_KEY = "rendererData";
  String SORTED_DATA_KEY = "sortedData";
  /**
   * Request parameters are named "$" + key (for example "$page"), and renderer data entries are
   * keyed "<table>$<key>" (for example "orders$page"). SmartTableHrefBuilder writes the '$'
   * literally, so changing this value breaks the round trip from link to renderer data.
   */
  String KEY_PREFIX = "$";
  String SORTED_INDEX_LIST_KEY = "sortedIndexList";

  /**
   * Every sort and page link carries "$table". Without it SmartTableProcessHelper copies nothing,
   * and the click has no effect on any table.
   */
  String TABLE_KEY = "table";
  /**
   * Written by getPageSelectorHref and copied by SmartTableProcessHelper.skip.
   */
  String PAGE_KEY = "page";
  /**
   * Copied by skip when the request has it; otherwise the existing entry stays.
   */
  String PAGE_SIZE_KEY = "pageSize";

  String SIZE_KEY = "size";

  /**
   * Column parameter of internal selection links, encoded like the sort column.
   */
  String COLUMN_KEY = "column";
  /**
   * The sort column and direction are written by SmartTableHrefBuilder.getSortHref and copied into
   * the renderer data by SmartTableProcessHelper.sort.
   */
  String SORT_COLUMN_KEY = "sortColumn";
  String SORT_DIRECTION_KEY = "sortDirection";
  /**
   * Order.stringToOrder compares these case-insensitively and treats any other value as ascending.
   */
  String SORT_ASC_VALUE = "ASC";
  String SORT_DESC_VALUE = "DESC";
}
