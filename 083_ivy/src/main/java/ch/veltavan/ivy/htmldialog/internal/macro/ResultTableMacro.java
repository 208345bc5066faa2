/*
 * Renders a content object's table definition as HTML for an IvyScript-driven dialog page.
 * getResultTable resolves the content object, parses its property string, evaluates the ".SRC"
 * expression to get the data, and reads the paging numbers from the script variables base, size
 * and lotSize before calling table. table pulls captions, attribute strings, per-cell attributes
 * and selection links out of the properties. It hands a Recordset to table_recordset, which gives
 * one column per visible key, and a Collection to table_list, which gives one column of elements.
 * Both renderers share the selection-link, caption and paging helpers, and all state stays local
 * to each call.
 */
package ch.veltavan.ivy.htmldialog.internal.macro;

import ch.veltavan.ivy.cm.IContentObject;
import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.htmldialog.internal.HtmlDialogContext;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.ReservedRequestParameter;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.log.Logger;
import ch.veltavan.util.DataUtil;
import ch.veltavan.util.PropertiesUtil;
import ch.veltavan.xml.XmlUtil;

import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;

/** 
 *  Generates HTML-code from the Recordset or List referenced by the ".SRC" property
 *  of a content object.
 */
public class ResultTableMacro
{
    /**
     * Property keys read from the content object's property string. SEL_PROPERTY works as a
     * prefix: every key that starts with it adds one selection link definition.
     */
    public static final String SRC_PROPERTY = ".SRC";
    public static final String BACK_PROPERTY = ".BACK";
    public static final String NEXT_PROPERTY = ".NEXT";
    public static final String SEL_PROPERTY = ".SEL";
    public static final String HEADs_PROPERTY = ".HEAD";
    public static final String LOT_PROPERTY = ".LOT";
    public static final String FIRST_PROPERTY = ".FST";
    public static final String T_CAP_PROPERTY = ".CAP";
    public static final String NONE_PROPERTY = ".NON";
    public static final String T_HTML_PROPERTY = ".T_";
    public static final String EV_HTML_PROPERTY = ".EV_";
    public static final String OD_HTML_PROPERTY = ".OD_";
    public static final String CELL_HTML_PROPERTY = ".CE_";
    public static final String HC_HTML_PROPERTY = ".HC_";
    public static final String VIS_PROPERTY = ".VIS";
    public static final String PN_PROPERTY = ".PN";
    public static final String HPN_PROPERTY = ".HPN";
    public static final String RXP_PROPERTY = ".CX";
    public static final String CXP_PROPERTY = ".RX";
    /**
     * When the ".HEAD" caption contains this marker, table_recordset takes the header texts from
     * the visible column names, and table_list leaves the header cell empty.
     */
    public static final String AUTO = "__AUT";
    /**
     * SKIP_IVP is the process that the paging links reference through ivy.html.ref. BASE, SIZE and
     * LOTSIZE are script expressions evaluated to get the start index, the total size and the page
     * size.
     */
    static final String SKIP_IVP = "skip.ivp";
    static final String BASE = "base";
    static final String SIZE = "size";
    static final String LOTSIZE = "lotSize";
    /**
     * If a cell's attribute string contains this word, in lower case or in all upper case, the
     * cell text is appended without HTML escaping. The attribute string itself is still written
     * into the TD tag.
     */
    static final String ATTR_NOESCAPE = "noescape";
    private static final Logger LOGGER = Logger.getPackageLogger(ResultTableMacro.class);

    /** 
     *  Generates HTML-code from the Recordset or List referenced by the ".SRC" property
     *  of the content object with the given uri.
     *  Relative uris are resolved against the current content page uri.
     */
    public static String getResultTable(HtmlDialogContext context, String coUri)
    {
        // A null or blank uri returns the no-value marker before the content management system is
        // touched.
        assert context != null : "Parameter context must not be null";
        if ( (coUri == null) || (coUri.trim().length() == 0))
        {
            return HtmlDialogContext.HTML_MACRO_NO_VALUE;
        }
        // Defaults used when evaluation fails: start 0, total 0 and lot size MAX_VALUE. A total of
        // 0 suppresses all paging output in appendNextPreviousLinks. If a PersistencyException is
        // caught below, tablePrp stays empty and processing continues with an empty ".SRC"
        // expression.
        Properties tablePrp = new Properties();
        int startIndex = 0;
        int totalSize = 0;
        int lotSize = Integer.MAX_VALUE;
        try
        {
            // The relative uri is appended directly, with no separator inserted, so the current
            // page uri must already end with one where one is needed.
            if (!coUri.startsWith("/"))
            {
                coUri = context.getCurrentContentPageUri() + coUri;
            }
            IContentObject co = context.getProject().getContentManagementSystem().getContentObject(coUri);
            if (co == null)
            {
                context.getRuntimeLogger().warn(
                        "Could not find result table content object with uri ''{0}''",
                        new Object[] {coUri});
                return HtmlDialogContext.HTML_MACRO_NO_VALUE;
            }
            // Takes the value that is valid now for the request's content locale; its property
            // string holds all the table settings.
            IContentObjectValue cov = co.getValue(new Date(), context.getPageRequest().getContentLocale());
            tablePrp = PropertiesUtil.createProperties(cov.getPropertyString());
        }
        catch (PersistencyException ex)
        {
            context.getRuntimeLogger().error("Error accessing content management", ex);
        }
        String dataSourceStr = tablePrp.getProperty(SRC_PROPERTY, "");
        // ".SRC" holds a script expression, not a literal. A null result logs an error and yields
        // the no-value marker.
        Object dataSource = context.evaluateIvyScript(dataSourceStr);
        if (dataSource == null)
        {
            context.getRuntimeLogger().error("The datasource of the ResultTable is null");
            return HtmlDialogContext.HTML_MACRO_NO_VALUE;
        }
        // Paging numbers are read only for non-empty data. They are evaluated in order, so a
        // failure partway through keeps the values already read. For example, if SIZE fails,
        // startIndex is set, totalSize stays 0 and lotSize stays MAX_VALUE. A missing variable
        // gives a null cast and a failed intValue, and is only logged at debug.
        if (!isEmptyDataSource(dataSource))
        {
            try
            {
                startIndex = ((Number) context.evaluateIvyScript(BASE)).intValue();
                totalSize = ((Number) context.evaluateIvyScript(SIZE)).intValue();
                lotSize = ((Number) context.evaluateIvyScript(LOTSIZE)).intValue();
            }
            catch (Exception ex)
            {
                LOGGER.debug("Could not evaulate the number parameters.", ex);
            }
        }
        return table(context, dataSource, startIndex, totalSize, lotSize, tablePrp);
    }

    /**
     * Only a Recordset or Collection with no elements counts as empty. Any other type is reported
     * as non-empty, so table goes on to log the type error.
     */
    private static boolean isEmptyDataSource(Object dataSource)
    {
        if (dataSource instanceof Recordset)
        {
            if (((Recordset) dataSource).size() > 0)
            {
                return false;
            }
            return true;
        }
        else if (dataSource instanceof Collection)
        {
            return ((Collection) dataSource).isEmpty();
        }
        return false;
    }

    /**
     * Every display property is read with an empty-string default, so the renderers receive
     * non-null strings. Cell attributes and selection links are collected before data is checked,
     * and any data type other than Recordset or Collection produces the no-value marker.
     */
    public static String table(HtmlDialogContext context, Object data, int startIndex, int totalSize, int lotSize,
            Properties tablePrp)
    {
        assert context != null : "The context must not be null!";
        StringBuffer buffer = new StringBuffer();
        String tCaption = tablePrp.getProperty(T_CAP_PROPERTY, "");
        String colCaption = tablePrp.getProperty(HEADs_PROPERTY, "");
        String htmlTable = tablePrp.getProperty(T_HTML_PROPERTY, "");
        String htmlOdd = tablePrp.getProperty(OD_HTML_PROPERTY, "");
        String htmlEven = tablePrp.getProperty(EV_HTML_PROPERTY, "");
        String htmlHeaderCell = tablePrp.getProperty(HC_HTML_PROPERTY, "");
        String nextName = tablePrp.getProperty(NEXT_PROPERTY, "");
        String backName = tablePrp.getProperty(BACK_PROPERTY, "");
        String noneName = tablePrp.getProperty(NONE_PROPERTY, "");
        String visibleCols = tablePrp.getProperty(VIS_PROPERTY, "");
        String pageNumbering = tablePrp.getProperty(PN_PROPERTY, "");
        String htmlPageNumbering = tablePrp.getProperty(HPN_PROPERTY, "");

        Hashtable<String, String> htmlCells = new Hashtable<String, String>();
        // ".CE_" is split on "@" into alternating key and value tokens. For example,
        // "0@class='a'@name@noescape" maps "0" to "class='a'" and "name" to "noescape". A trailing
        // key without a value is dropped, and empty tokens are skipped, so "a@@b" still pairs a
        // with b.
        StringTokenizer st = new StringTokenizer(tablePrp.getProperty(CELL_HTML_PROPERTY, ""), "@");
        while (st.hasMoreTokens())
        {
            String cellKey = st.nextToken();
            if (st.hasMoreTokens())
            {
                htmlCells.put(cellKey, st.nextToken());
            }
        }

        Vector<String> selectionLinks = new Vector<String>();
        // Hashtable key order is unspecified. When two ".SEL" links target the same column,
        // extractSelectionLinks keeps the one it processes last, so which link wins is not fixed.
        Enumeration<Object> tablePrpKeys = tablePrp.keys();
        while (tablePrpKeys.hasMoreElements())
        {
            String currentKey = tablePrpKeys.nextElement().toString();
            if (currentKey.startsWith(SEL_PROPERTY))
            {
                selectionLinks.addElement(tablePrp.getProperty(currentKey));
            }
        }

        // handle missing data
        if (data == null)
        {
            // the variable is null
            if ( (noneName != null) && (noneName.length() > 0))
            {
                // noneName comes from a non-null default, so the check only decides between custom
                // text and the no-value marker.
                buffer.append(noneName);
            }
            else
            {
                buffer.append(HtmlDialogContext.HTML_MACRO_NO_VALUE);
            }
            return buffer.toString();
        }

        // Recordsets take the multi-column path; any other Collection renders each element as a
        // single cell.
        if (data instanceof Recordset)
        {
            table_recordset(buffer, context, ((Recordset) data), selectionLinks, tCaption, colCaption, startIndex,
                    totalSize, lotSize, htmlTable, htmlOdd, htmlEven, htmlCells, htmlHeaderCell, nextName, backName,
                    noneName, visibleCols, pageNumbering, htmlPageNumbering);
        }
        else if (data instanceof Collection)
        {
            table_list(buffer, (Collection<?>) data, selectionLinks, context, startIndex, totalSize, lotSize, nextName,
                    backName, tCaption, colCaption, htmlTable, htmlOdd, htmlEven, htmlCells, htmlHeaderCell, noneName,
                    pageNumbering, htmlPageNumbering);
        }
        else
        {
            context.getRuntimeLogger().error(
                    "ResultTable: The type of the object to visualize must be Xml, Record, Recordset or List");
            buffer.append(HtmlDialogContext.HTML_MACRO_NO_VALUE);
        }

        return buffer.toString();
    }

    /**
     * Writes the caption, a header row over the visible columns, then one row per recordset row
     * with alternating even and odd row attributes, and finally the paging block. An empty
     * recordset writes only the caption and noneName.
     */
    private static void table_recordset(
            StringBuffer buffer,
            HtmlDialogContext context,
            Recordset rs,
            Vector<String> selectionLinks,
            String tCaption,
            String colCaption,
            int startIndex,
            int totalSize,
            int lotSize,
            String htmlTable, String htmlOdd, String htmlEven, Hashtable<String, String> htmlCells,
            String htmlHeaderCell, String nextName, String backName, String noneName, String visibleCols,
            String pageNumbering, String htmlPageNumbering)
    {
        int columnCount = rs.getKeys().size();
        int rowCount = rs.size();
        // The column names follow key order, so a column index means the same column here, in
        // getCellAttributes and in the selection-link arrays.
        String[] colnames = rs.getKeys().toArray(new String[columnCount]);

        // update select columns
        String[] ivpRefs = new String[columnCount];
        // Parallel arrays indexed by recordset column. extractSelectionLinks sets all four entries
        // of a linked column together, and unlinked columns keep null.
        String[] resultAttributs = new String[columnCount];
        String[] resultValues = new String[columnCount];
        String[] htmlAttributes = new String[columnCount];
        extractSelectionLinks(selectionLinks, columnCount, ivpRefs, resultAttributs, resultValues, htmlAttributes,
                colnames, context.getRuntimeLogger());

        // determine visibility of columns
        Vector<Integer> visible = new Vector<Integer>();
        // An empty ".VIS" shows every column in key order. Otherwise parseVisibleColumns may
        // reorder, repeat or omit columns; for example, "2,0" shows column 2 first and then column
        // 0.
        if ( (visibleCols == null) || (visibleCols.trim().length() == 0))
        {
            // show all columns
            for (int i = 0; i < columnCount; i++)
            {
                visible.addElement(i);
            }
        }
        else
        {
            visible = parseVisibleColumns(visibleCols, colnames, columnCount, context.getRuntimeLogger());
        }

        // column header
        Vector<String> headers = new Vector<String>();
        String headHtmlTag = "";
        String headHtmlTagEnd = "";
        // A caption starting with a tag and containing a closing tag is split into wrapper and
        // content. For "<B>Name\tMail</B>", headHtmlTag is "<B>", headHtmlTagEnd is "</B>" and
        // colCaption becomes "Name\tMail", so each header is wrapped as "<B>Name</B>" and
        // "<B>Mail</B>".
        if (colCaption.startsWith("<") && (colCaption.indexOf("</") > 0))
        {
            headHtmlTag = colCaption.substring(0, colCaption.indexOf("</"));
            headHtmlTag = headHtmlTag.substring(0, headHtmlTag.lastIndexOf(">") + 1);
            headHtmlTagEnd = colCaption.substring(colCaption.indexOf("</"), colCaption.length());
            colCaption = colCaption.substring(headHtmlTag.length(), colCaption.length() - headHtmlTagEnd.length());
        }

        // Auto headers follow the visible order and use key names. If the index has no key, the
        // number itself is shown.
        if (colCaption.indexOf(AUTO) >= 0)
        {
            // use the recordset colnames of the visible columns as caption
            for (int v = 0; v < visible.size(); v++)
            {
                int c = visible.elementAt(v).intValue();
                if (c < rs.getKeys().size())
                {
                    headers.addElement(headHtmlTag + rs.getKeys().get(c) + headHtmlTagEnd);
                }
                else
                {
                    headers.addElement(headHtmlTag + c + headHtmlTagEnd);
                }
            }
        }
        // Tab-separated caption tokens are appended after any auto headers. Only the first
        // visible.size() headers are emitted below, so extra tokens are ignored and missing ones
        // leave the TH cells empty.
        if (colCaption.length() > 0)
        {
            StringTokenizer st = new StringTokenizer(colCaption, "\t", false);
            while (st.hasMoreTokens())
            {
                headers.addElement(headHtmlTag + st.nextToken() + headHtmlTagEnd);
            }
        }

        // output table
        appendTableCaption(buffer, tCaption);

        if (rowCount > 0)
        {
            buffer.append("<TABLE ").append(htmlTable).append(">").append(DataUtil.EOL).append("<TR>");
            for (int j = 0; j < visible.size(); j++)
            {
                buffer.append("<TH ").append(htmlHeaderCell).append(">");
                buffer.append((j < headers.size()) ? (String) headers.elementAt(j) : "");
                buffer.append("</TH>");
            }
            buffer.append("</TR>").append(DataUtil.EOL);

            for (int i = 0; i < rowCount; i++)
            {
                // Counting starts at 0, so the first data row gets the even attributes.
                if (i % 2 == 0)
                {
                    buffer.append("<TR ").append(htmlEven).append(">");
                }
                else
                {
                    buffer.append("<TR ").append(htmlOdd).append(">");
                }

                for (int v = 0; v < visible.size(); v++)
                {
                    // v is the display position and j is the recordset column it shows. Cell
                    // attributes and selection links are looked up by j.
                    int j = visible.elementAt(v).intValue();
                    buffer.append("<TD ");

                    boolean noesc = false;
                    // Returns null when no attributes are defined. The lookup goes by index, then
                    // by exact column name, then by column name ignoring case.
                    String cellHtmlAttributes = getCellAttributes(j, htmlCells, rs);
                    if (cellHtmlAttributes != null)
                    {
                        if ( (cellHtmlAttributes.indexOf(ATTR_NOESCAPE) >= 0)
                                || (cellHtmlAttributes.indexOf(ATTR_NOESCAPE.toUpperCase()) >= 0))
                        {
                            noesc = true;
                        }
                        buffer.append(cellHtmlAttributes);
                    }

                    buffer.append(">");
                    // If formatting throws, the failure is logged at info and the cell shows an
                    // empty string.
                    String s = "";
                    try
                    {
                        s = HtmlMacroUtil.formatObjectDefault(rs.getField(i, colnames[j]));
                    }
                    catch (Exception ex)
                    {
                        LOGGER.info("Could not apply default format.", ex);
                    }
                    // A linked cell gets an anchor whose href is a server-side ivy.html.ref
                    // expression for the link's process, followed by the reserved index parameter
                    // set to the row. An optional result attribute then gets a value chosen by
                    // resultValues: "2" gives the escaped cell text, "1" the column index, and
                    // anything else the row index. For example, row 3 with value "1" on column 2
                    // appends "=3&amp;attr=2".
                    if ( (j < ivpRefs.length) && (ivpRefs[j] != null) && (ivpRefs[j].length() > 0))
                    {
                        buffer.append("<A HREF=\"<%=ivy.html.ref(\"");
                        buffer.append(ivpRefs[j]);
                        buffer.append("\")%>&amp;");
                        buffer.append(ReservedRequestParameter.INDEX.getParameter());
                        buffer.append("=");
                        buffer.append(i);
                        // resultAttributs[j] is non-null here because extractSelectionLinks fills
                        // it, with an empty-string default, whenever it fills ivpRefs[j].
                        if (resultAttributs[j].trim().length() > 0)
                        {
                            buffer.append("&amp;" + resultAttributs[j] + "=");
                            if (resultValues[j].equals("2"))
                            {
                                // column value
                                XmlUtil.escapeHtml(s, buffer);
                            }
                            else
                            {
                                if (resultValues[j].equals("1"))
                                {
                                    // column index
                                    buffer.append(j);
                                }
                                else
                                {
                                    // default: row index
                                    buffer.append(i);
                                }
                            }
                        }
                        buffer.append("\" ");
                        // Extra anchor attributes come from the fifth field of the selection link.
                        if (htmlAttributes[j] != null && htmlAttributes[j].length() > 0)
                        {
                            buffer.append(htmlAttributes[j]);
                        }
                        buffer.append(" >");
                        if (noesc)
                        {
                            buffer.append(s);
                        }
                        // escape <,>,",& in HTML
                        else
                        {
                            XmlUtil.escapeHtml(s, buffer);
                        }
                        buffer.append("</A>");
                    }
                    else
                    {
                        if (noesc)
                        {
                            buffer.append(s);
                        }
                        else
                        // escape <,>,",& in HTML
                        {
                            XmlUtil.escapeHtml(s, buffer);
                        }
                    }
                    buffer.append("</TD>");
                }
                buffer.append("</TR>").append(DataUtil.EOL);
            }
            // The paging block uses this page's row count to decide whether more rows follow.
            buffer.append("</TABLE>").append(DataUtil.EOL);
            appendNextPreviousLinks(buffer, startIndex, rowCount, totalSize, lotSize, nextName, backName,
                    pageNumbering, htmlPageNumbering);
        }
        else
        // empty recordset
        {
            buffer.append(noneName);
        }
    }

    // ------------------------------------------------------------------------

    private static void table_list(
            StringBuffer buffer,
            Collection<?> list,
            Vector<String> selLinks,
            HtmlDialogContext context,
            int startIndex,
            int totalSize,
            int lotSize,
            String nextName,
            String backName,
            String tCaption,
            String colCaption,
            String htmlTable, String htmlOdd, String htmlEven, Hashtable<String, String> htmlCells,
            String htmlHeaderCell, String noneName, String pageNumbering, String htmlPageNumbering)
    {
        // On any exception, the output is cut back to bufferStart, dropping the caption and any
        // partial table, and only the no-value marker remains.
        int bufferStart = buffer.length();
        try
        {
            appendTableCaption(buffer, tCaption);

            Vector<String> headers = new Vector<String>();
            // A list always renders one column, so only selection links and cell attributes for
            // column 0 can apply.
            int columnCount = 1;
            int rowCount = list.size();
            String headHtmlTag = "";
            String headHtmlTagEnd = "";
            if (colCaption.startsWith("<") && (colCaption.indexOf("</") > 0))
            {
                headHtmlTag = colCaption.substring(0, colCaption.indexOf("</"));
                headHtmlTag = headHtmlTag.substring(0, headHtmlTag.lastIndexOf(">") + 1);
                headHtmlTagEnd = colCaption.substring(colCaption.indexOf("</"), colCaption.length());
                colCaption = colCaption.substring(headHtmlTag.length(), colCaption.length() - headHtmlTagEnd.length());
            }

            if (rowCount > 0)
            {
                // With the AUTO marker, no header text is collected, so the single header cell
                // stays empty. Without it, the first tab token becomes the header.
                if (colCaption.indexOf(AUTO) < 0)
                {
                    // user wants to define column header
                    if (colCaption.length() > 0)
                    {
                        StringTokenizer st = new StringTokenizer(colCaption, "\t", false);
                        while (st.hasMoreTokens())
                        {
                            headers.addElement(headHtmlTag + st.nextToken() + headHtmlTagEnd);
                        }
                    }
                }

                // update select columns
                String[] ivpRefs = new String[columnCount];
                String[] resultAttributs = new String[columnCount];
                String[] resultValues = new String[columnCount];
                String[] htmlAttributes = new String[columnCount];
                // An empty name array is passed, so selection links can refer to the column only
                // by the number 0. Names fail to resolve and are logged at debug.
                extractSelectionLinks(selLinks, columnCount, ivpRefs, resultAttributs, resultValues, htmlAttributes,
                        new String[0], context.getRuntimeLogger());

                // output table
                buffer.append("<TABLE ").append(htmlTable).append(">").append(DataUtil.EOL).append("<TR>");
                for (int j = 0; j < columnCount; j++)
                {
                    buffer.append("<TH ").append(htmlHeaderCell).append(">");
                    buffer.append((j < headers.size()) ? (String) headers.elementAt(j) : "");
                    buffer.append("</TH>");
                }
                buffer.append("</TR>").append(DataUtil.EOL);

                int i = 0;
                // i follows the iterator position and drives the even/odd choice and the index
                // parameter in links.
                for (Iterator<?> iter = list.iterator(); iter.hasNext(); i++)
                {
                    // even/odd row attributes
                    if (i % 2 == 0)
                    {
                        buffer.append("<TR ").append(htmlEven).append(">");
                    }
                    else
                    {
                        buffer.append("<TR ").append(htmlOdd).append(">");
                    }

                    // each list element is shown in a single column
                    Vector<String> cells = new Vector<String>();

                    Object obj = iter.next();
                    // Each element is formatted once. Unlike the recordset path, a formatting
                    // exception here aborts the whole table through the outer catch.
                    cells.addElement(HtmlMacroUtil.formatObjectDefault(obj));

                    for (int j = 0; j < cells.size(); j++)
                    {
                        buffer.append("<TD ");
                        boolean noesc = false;
                        // Cell attributes are looked up only by the index key "0"; name keys
                        // cannot match a list column.
                        if (htmlCells.get(j + "") != null)
                        {
                            buffer.append(htmlCells.get(j + ""));
                            if ( (htmlCells.get(j + "").indexOf(ATTR_NOESCAPE) >= 0)
                                    || (htmlCells.get(j + "").indexOf(ATTR_NOESCAPE.toUpperCase()) >= 0))
                            {
                                noesc = true;
                            }
                        }
                        buffer.append(">");
                        String s = (String) cells.elementAt(j);
                        if ( (j < ivpRefs.length) && (ivpRefs[j] != null) && (ivpRefs[j].length() > 0))
                        {
                            buffer.append("<A HREF=\"<%=ivy.html.ref(\"");
                            buffer.append(ivpRefs[j]);
                            buffer.append("\")%>&amp;");
                            buffer.append(ReservedRequestParameter.INDEX.getParameter());
                            buffer.append("=");
                            buffer.append(i);
                            if ( (j < resultAttributs.length) && (resultAttributs[j].length() > 0))
                            {
                                buffer.append("&amp;" + resultAttributs[j] + "=");
                                if (resultValues[j].equals("2"))
                                {
                                    // column value
                                    XmlUtil.escapeHtml(s, buffer);
                                }
                                else
                                {
                                    if (resultValues[j].equals("1"))
                                    {
                                        // column index
                                        buffer.append(j);
                                    }
                                    else
                                    {
                                        // row index is default
                                        buffer.append(i);
                                    }
                                }
                            }
                            buffer.append("\" ");
                            if (htmlAttributes[j] != null && htmlAttributes[j].length() > 0)
                            {
                                buffer.append(htmlAttributes[j]);
                            }
                            buffer.append(" >");
                            if (noesc)
                            {
                                buffer.append(s);
                            }
                            else
                            // escape <,>,",& in HTML
                            {
                                XmlUtil.escapeHtml(s, buffer);
                            }
                            buffer.append("</A>");
                        }
                        else
                        {
                            if (noesc)
                            {
                                buffer.append(s);
                            }
                            // escape <,>,",& in HTML
                            else
                            {
                                XmlUtil.escapeHtml(s, buffer);
                            }
                        }
                        buffer.append("</TD>");
                    }
                    buffer.append("</TR>").append(DataUtil.EOL);
                }
                buffer.append("</TABLE>").append(DataUtil.EOL);
                // The list size serves as the row count of the current page for the next-link
                // test.
                appendNextPreviousLinks(buffer, startIndex, list.size(), totalSize, lotSize, nextName, backName,
                        pageNumbering, htmlPageNumbering);
            }
            else
            // empty list
            {
                buffer.append(noneName);
            }
        }
        catch (Exception ex)
        {
            LOGGER.info("Cannot make html-table from list", ex);
            buffer.setLength(bufferStart);
            buffer.append(HtmlDialogContext.HTML_MACRO_NO_VALUE);
        }
    }

    /**
     * Each link has comma-separated fields: process, columns separated by "@", result attribute,
     * result value and anchor attributes. For "show.ivp,0@name,in.person.id,2,class='x'", column 0
     * and the column named "name" get process "show.ivp", attribute "person$id", value "2" and
     * attributes "class='x'". Empty fields are skipped by the tokenizer, so "a.ivp,1,,2" makes "2"
     * the result attribute.
     */
    private static void extractSelectionLinks(
            Vector<String> selectionLinks,
            int columnCount,
            String[] ivpRefs,
            String[] resultAttributs,
            String[] resultValues,
            String[] htmlAttributes,
            String[] colnames, Logger runtimeLogger)
    {
        StringTokenizer st;
        StringTokenizer st2;
        for (int l = 0; l < selectionLinks.size(); l++)
        {
            String link = (String) selectionLinks.elementAt(l);
            st = new StringTokenizer(link, ",", false);
            String selectIvp = "";
            String selectCols = "";
            String resultAttribute = "";
            String resultValue = "";
            String htmlAttribute = "";
            if (st.hasMoreTokens())
            {
                selectIvp = st.nextToken();
            }
            if (st.hasMoreTokens())
            {
                selectCols = st.nextToken();
            }
            if (st.hasMoreTokens())
            {
                resultAttribute = st.nextToken();
                if (resultAttribute != null)
                {
                    // An "in." prefix is removed regardless of case, then dots become '$'. For
                    // example, "IN.a.b" becomes "a$b".
                    if (resultAttribute.toLowerCase().startsWith("in."))
                    {
                        resultAttribute = resultAttribute.substring(3, resultAttribute.length());
                    }
                    if (resultAttribute != null)
                    {
                        resultAttribute = resultAttribute.replace('.', '$');
                    }
                }
            }
            if (st.hasMoreTokens())
            {
                resultValue = st.nextToken();
            }
            if (st.hasMoreTokens())
            {
                htmlAttribute = st.nextToken();
            }
            st2 = new StringTokenizer(selectCols, "@", false);
            while (st2.hasMoreTokens())
            {
                Integer column = null;
                String columnItem = st2.nextToken();
                // Columns may be given by index or name, as resolved by getVisibleColumnIndex.
                // Unresolved columns are only logged at debug and get no link.
                column = getVisibleColumnIndex(columnItem, colnames, columnCount);
                if (column == null && runtimeLogger != null)
                {
                    runtimeLogger.debug("ResultTable: Could not find column " + columnItem
                            + " for a selection link in columns " + ArrayUtils.toString(colnames, ","));
                }
                // A later link for the same column overwrites all four entries of an earlier one.
                if ( (column != null) && (column.intValue() < columnCount))
                {
                    ivpRefs[column.intValue()] = selectIvp;
                    resultAttributs[column.intValue()] = resultAttribute;
                    resultValues[column.intValue()] = resultValue;
                    htmlAttributes[column.intValue()] = htmlAttribute;
                }
            }
        }
    }

    /**
     * The caption is inserted unescaped, so it may contain HTML.
     */
    private static void appendTableCaption(StringBuffer buffer, String tCaption)
    {
        if (tCaption.length() > 0)
        {
            buffer.append("<P>").append(tCaption).append("</P>").append(DataUtil.EOL);
        }
    }

    /**
     * Paging appears only when total and lot size are positive and rows exist before or after this
     * page. For example, start 20, 10 rows and a total of 45 show both links. The numbering value
     * decides where the page numbers go: "2", "5" and "8" put them before the previous link, "1",
     * "4" and "7" between the links, and "", "0", "3" and "6" after the next link. Other values
     * show no numbering. EOL is always appended.
     */
    private static void appendNextPreviousLinks(StringBuffer buffer, int startIndex, int rows, int totalSize,
            int lotSize, String nextName, String backName, String pageNumbering, String htmlPageNumbering)
    {
        if ( (totalSize > 0) && (lotSize > 0) && ( (startIndex > 0) || ((startIndex + rows) < totalSize)))
        {
            buffer.append("<BR>");
            if (pageNumbering.equals("2") || pageNumbering.equals("5") || pageNumbering.equals("8"))
            {
                appendPageNumbering(buffer, startIndex, rows, totalSize, lotSize, pageNumbering, htmlPageNumbering);
            }
            appendPreviousLink(buffer, startIndex, lotSize, backName);
            if (pageNumbering.equals("1") || pageNumbering.equals("4") || pageNumbering.equals("7"))
            {
                appendPageNumbering(buffer, startIndex, rows, totalSize, lotSize, pageNumbering, htmlPageNumbering);
            }
            appendNextLink(buffer, startIndex, rows, totalSize, lotSize, nextName);
            if (pageNumbering.equals("") || pageNumbering.equals("0") || pageNumbering.equals("3")
                    || pageNumbering.equals("6"))
            {
                appendPageNumbering(buffer, startIndex, rows, totalSize, lotSize, pageNumbering, htmlPageNumbering);
            }
        }
        buffer.append(DataUtil.EOL);
    }

    /**
     * The previous link passes -lotSize to skip.ivp. It is shown only when this page does not
     * start at 0, and the default text is an escaped "<<<".
     */
    private static void appendPreviousLink(StringBuffer buffer, int startIndex, int lotSize, String backName)
    {
        if (startIndex > 0)
        {
            buffer.append("&nbsp;&nbsp;")
                    .append("<A href='<%=ivy.html.ref(\"")
                    .append(SKIP_IVP).append("\",").append("-").append(lotSize).append(")%>'>")
                    .append( (backName != null) && (backName.length() > 0) ? backName : "[&lt;&lt;&lt;]")
                    .append("</A>&nbsp;&nbsp;");
        }
    }

    private static void appendNextLink(StringBuffer buffer, int startIndex, int rows, int totalSize, int lotSize,
            String nextName)
    {
        // The next link passes +lotSize and appears only while start plus the shown rows is below
        // the total.
        if ( (startIndex + rows) < totalSize)
        {
            buffer.append("&nbsp;&nbsp;")
                    .append("<A href='<%=ivy.html.ref(\"")
                    .append(SKIP_IVP).append("\",").append(lotSize).append(")%>'>")
                    .append( (nextName != null) && (nextName.length() > 0) ? nextName : "[&gt;&gt;&gt;]")
                    .append("</A>&nbsp;&nbsp;");
        }
    }

    /**
     * Numbering values "6" to "8" give one link per page, "3" to "5" give a row range, and "", "0"
     * to "2" give "current/total" pages. The zero checks protect the divisions by lotSize.
     */
    private static void appendPageNumbering(StringBuffer buffer, int startIndex, int rows, int totalSize, int lotSize, String pageNumbering, String htmlPageNumbering)
    {
        if ( (lotSize != 0) && (totalSize != 0) && (rows != 0))
        {
            String htmlPrefix = "";
            String htmlPostfix = "";
            // htmlPageNumbering is split around the marker into prefix and postfix. A marker at
            // position 0, or no marker, leaves both empty.
            int ci = htmlPageNumbering.indexOf(".nbcd");
            if (ci > 0)
            {
                htmlPrefix = htmlPageNumbering.substring(0, ci);
                htmlPostfix = htmlPageNumbering.substring(ci + 5, htmlPageNumbering.length());
            }
            if (pageNumbering.equals("6") || pageNumbering.equals("7") || pageNumbering.equals("8"))
            {
                int thispage = 0;
                if (lotSize > 0)
                {
                    // Each page link passes the offset from the current page. With lot size 10,
                    // start 20 and total 45 there are 1 + 44/10 = 5 pages, with offsets -20, -10,
                    // 0, 10 and 20.
                    thispage = startIndex / lotSize;
                }
                for (int n = 0; n < (1 + (totalSize - 1) / lotSize); n++)
                {
                    buffer.append("<A href='<%=ivy.html.ref(\"").append(ResultTableMacro.SKIP_IVP).append("\",");
                    if (n < thispage)
                    {
                        buffer.append("-").append( (thispage - n) * lotSize);
                    }
                    else
                    {
                        buffer.append( (n - thispage) * lotSize);
                    }
                    buffer.append(")%>'>");
                    buffer.append(htmlPrefix);
                    // mark current page with html
                    if ( (n * lotSize) == startIndex)
                    {
                        buffer.append("&nbsp;<EM>").append(n + 1).append("</EM>");
                    }
                    else
                    {
                        buffer.append("&nbsp;").append(n + 1);
                    }
                    buffer.append(htmlPostfix);
                    buffer.append("</A>");
                }
            }
            else if (pageNumbering.equals("3") || pageNumbering.equals("4") || pageNumbering.equals("5"))
            {
                buffer.append(htmlPrefix);
                // With lot size 10 and total 45, start 20 shows "21-30 [45]". On the last page,
                // start 40 shows "41-45 [45]" because the upper bound is capped at the total.
                if ( (startIndex + lotSize) < totalSize)
                {
                    buffer.append("&nbsp;&nbsp;").append(startIndex + 1).append("-").append(startIndex + lotSize)
                            .append("&nbsp;&nbsp;[").append(totalSize).append("]");
                }
                else
                {
                    buffer.append("&nbsp;&nbsp;").append(startIndex + 1).append("-").append(totalSize)
                            .append("&nbsp;&nbsp;[").append(totalSize).append("]&nbsp;&nbsp;");
                }
                buffer.append(htmlPostfix);
            }
            else if (pageNumbering.equals("") || pageNumbering.equals("0") || pageNumbering.equals("1")
                    || pageNumbering.equals("2"))
            {
                buffer.append(htmlPrefix);
                // With start 20, lot size 10 and total 45, this gives "[3/5]". Integer division
                // rounds the page count up through the (total - 1) form.
                buffer.append("&nbsp;&nbsp;[").append(1 + startIndex / lotSize).append("/")
                        .append(1 + (totalSize - 1) / lotSize).append("]&nbsp;&nbsp;");
                buffer.append(htmlPostfix);
            }
        }
    }

    /**
     * Parse visibility definition for columns.
     *
     * @param visibleColStr the names or the numbers of the columns which should be displayed,
     *             e.g. "1,3", or "name,email,4", where email denotes a column name.
     *             Columns that cannot be found are logged and skipped.
     *
     */
    protected static Vector<Integer> parseVisibleColumns(String visibleColStr, String[] columnNames, int columnCount, Logger runtimeLogger)
    {
        // visibleCols denotes visibility e.g. "1,3" or "name;email;4"
        // separators: some of ", ;.\t|/"
        Vector<Integer> visibleColumns = new Vector<Integer>();
        // A null string or no column names yields an empty vector, so no column is shown. The
        // assertion fails only when assertions are enabled.
        if (visibleColStr == null || ArrayUtils.isEmpty(columnNames))
        {
            assert false : "Input check failed";
            visibleColumns.trimToSize();
            return visibleColumns;
        }

        // Every listed character separates tokens, so column names containing a space, dot, comma,
        // semicolon, tab, pipe or slash cannot be referenced.
        StringTokenizer st = new StringTokenizer(visibleColStr, ", ;.\t|/", false);
        while (st.hasMoreTokens())
        {
            String columnIndexOrName = st.nextToken();
            Integer columnIndex = getVisibleColumnIndex(columnIndexOrName, columnNames, columnCount);

            // Unknown columns are logged as errors and skipped; duplicates are kept.
            if (columnIndex != null)
            {
                visibleColumns.addElement(columnIndex);
            }
            else
            {
                if (runtimeLogger != null)
                {
                    runtimeLogger.error("ResultTable: Could not find column " + columnIndexOrName
                            + " in columns " + ArrayUtils.toString(columnNames, ","));
                }
            }
        }
        return visibleColumns;
    }

    /**
     * @return the attributes for the cell of the column. return null if no definitions made.
     * @param columnIndex
     * @param htmlCells
     * @param rs
     */
    protected static String getCellAttributes(int columnIndex, Hashtable<String, String> htmlCells, Recordset rs)
    {
        // An empty map means no attribute definitions exist, so the caller writes a bare TD.
        if (htmlCells.isEmpty())
        {
            return null;
        }

        String cellHtmlAttributes = null;

        // find cell attributes in the following order:
        if (htmlCells.get(columnIndex + "") != null)
        {
            // 1.) by index
            cellHtmlAttributes = htmlCells.get(columnIndex + "");
            return cellHtmlAttributes;
        }

        String colLabel = null;
        try
        {
            // may throw for an index without column
            colLabel = rs.getKeys().get(columnIndex);
        }
        catch (Throwable th)
        {
            return null;
        }

        if (colLabel == null)
        {
            // unexpected
            assert false : "unexpected...";
            return null;
        }

        if (htmlCells.get(colLabel) != null)
        {
            // 2.) by exact Label
            cellHtmlAttributes = htmlCells.get(colLabel);
            return cellHtmlAttributes;
        }

        // Matching ignoring case runs only after an exact match fails. If several keys differ only
        // in case, Hashtable order decides which one is returned.
        for (Enumeration<String> keys = htmlCells.keys(); keys.hasMoreElements();)
        {
            String key = keys.nextElement() + "";
            // 3.) by case insensitive Label
            if (key.equalsIgnoreCase(colLabel))
            {
                cellHtmlAttributes = htmlCells.get(key);
                return cellHtmlAttributes;
            }
        }
        return null;
    }

    /**
     * @param columnIndexOrName is the index of the column
     * or name of the column. If columnIndexOrName is a number the index is returned.
     * Otherwise the columnNames are searched for a corresponding column.
     *
     * As additional feature, if "columnIndexOrName" starts and ends with double quotes
     * then it is checked if such a column exists without the double quotes.
     * That means the creation of a column name with a begin and ending double quote
     * is not allowed.
     *
     * @param columnNames the names of the columns
     * @param columnCount the numbers of columns to which columnIndexOrName should refer.
     * @return the index of the column or null if no column exists.
     */
    protected static Integer getVisibleColumnIndex(String columnIndexOrName, String[] columnNames, int columnCount)
    {
        assert columnIndexOrName != null : "Input check failed";
        assert columnNames != null : "Input check failed";

        Integer result = null;
        try
        {
            // A numeric token is accepted only in the range 0 to columnCount - 1. An out-of-range
            // number returns null without trying names. A name that parses as a number resolves as
            // an index, not as a name.
            result = new Integer(columnIndexOrName);
            if (result.intValue() < 0 || result.intValue() >= columnCount)
            {
                return null;
            }
            else
            {
                return result;
            }
        }
        catch (Exception e)
        {
            // not a number: search by column name
        }
        // An exact name match is tried first, then a match ignoring case. In each pass the first
        // matching column wins.
        for (int n = 0; n < columnNames.length; n++)
        {
            if (columnNames[n].equals(columnIndexOrName))
            {
                result = n;
                return result;
            }
        }

        for (int n = 0; n < columnNames.length; n++)
        {
            if (columnNames[n].equalsIgnoreCase(columnIndexOrName))
            {
                result = n;
                return result;
            }
        }

        // Surrounding quotes are stripped and the lookup is retried recursively, so "\"3\""
        // resolves like "3" and nested quotes are stripped again.
        if (columnIndexOrName.startsWith("\"") && (columnIndexOrName.endsWith("\"")))
        {
            result = getVisibleColumnIndex(
                    columnIndexOrName.substring(1, columnIndexOrName.length() - 1),
                    columnNames, columnCount);
            if (result != null)
            {
                return result;
            }
        }

        return null;
    }

}
