package ch.veltavan.ivy.renderer.internal.smart.table;

import ch.veltavan.ivy.renderer.internal.renderer.RenderInfo;
import ch.veltavan.ivy.renderer.smart.table.ISmartTableConstants;
import ch.veltavan.ivy.request.CrossSiteScriptingUtil;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * The href builder builds all needed HTML links of a smart table.
 */
public class SmartTableHrefBuilder
{
  private final static Logger LOGGER = Logger.getPackageLogger(SmartTableHrefBuilder.class);

  /**
   * Parameters are joined with the HTML-escaped ampersand because these hrefs are written into
   * HTML attributes, where a browser reads "&amp;" back as "&".
   */
  private final static String AMP = "&amp;";
  private final static String INDEX = "index";

  private RenderInfo renderInfo;

  /**
   * Built once in the constructor, with the table parameter already attached; the getters copy
   * these and append to the copy.
   */
  private String pageSelectorHref;
  private String sortHref;
  /**
   * Expanded ivp references, keyed by ivp name. Only getSelectionHref fills this, and entries are
   * kept for the life of the builder.
   */
  private Map<String,String> ivpHrefs;

  /**
   * Constructs a builder.
   *
   * @param _renderInfo current render info
   * @param tableName table name
   */
  public SmartTableHrefBuilder(RenderInfo _renderInfo, String tableName)
  {
    ivpHrefs = new HashMap<String,String>();

    renderInfo = _renderInfo;

    // The table parameter always comes first. With tableName "orders", getPageSelectorHref(2)
    // gives "<ref>&amp;$table=orders&amp;$page=2". A null tableName leaves the table parameter
    // out.
    StringBuffer buffer = new StringBuffer(fillTemplate("<%=ivy.html.ref(\"skip.ivp\")%>"));
    addParameter(buffer, ISmartTableConstants.TABLE_KEY, tableName);
    pageSelectorHref = buffer.toString();

    buffer = new StringBuffer(fillTemplate("<%=ivy.html.ref(\"sort.ivp\")%>"));
    addParameter(buffer, ISmartTableConstants.TABLE_KEY, tableName);
    sortHref = buffer.toString();
  }

  /**
   * If script expansion fails, the warning is logged and the template is returned unexpanded, so
   * rendering goes on with the raw "<%=...%>" text in the href.
   */
  public String fillTemplate(String template)
  {
    try
    {
      return renderInfo.expandEmbeddedScripts(template);
    }
    catch(RequestException ex)
    {
      LOGGER.warn("Could not execute template: " + template, ex);
      return template;
    }
  }
  
  /**
   * Constructs a pageSelector ivp href
   * 
   * @param pageIndex page index
   * @return the href
   */
  public String getPageSelectorHref(int pageIndex)
  {
    StringBuffer href = new StringBuffer(pageSelectorHref);

    addParameter(href, ISmartTableConstants.PAGE_KEY, pageIndex);

    return href.toString();
  }

  /**
   * Constructs a sort asc ivp href
   * 
   * @param columnName column name
   * @return href link
   */
  public String getSortAscHref(String columnName)
  {
    return getSortHref(columnName, ISmartTableConstants.SORT_ASC_VALUE);
  }

  /**
   * Constructs a sort desc ivp href
   * 
   * @param columnName column name
   * @return href link
   */
  public String getSortDescHref(String columnName)
  {
    return getSortHref(columnName, ISmartTableConstants.SORT_DESC_VALUE);
  }

  /**
   * The column name is encoded because it is free text. The direction is always one of the
   * ASC/DESC constants, so it is appended as it is.
   */
  private String getSortHref(String columnName, String direction)
  {
    StringBuffer href = new StringBuffer(sortHref);

    addParameterEncoded(href, ISmartTableConstants.SORT_COLUMN_KEY, columnName);
    addParameter(href, ISmartTableConstants.SORT_DIRECTION_KEY, direction);
    
    return href.toString();
  }

  /**
   * Constructs a internal selection href.
   * 
   * @param ivp ivp
   * @param rowIndex row index
   * @param columnName column name
   * @return link
   */
  public String getInternalSelectionHref(String ivp, int rowIndex, String columnName)
  {
    // This is not cached, so the template is expanded on every call.
    StringBuffer href = new StringBuffer(fillTemplate("<%=ivy.html.ref(\"" + ivp + "\")%>"));

    addParameter(href, INDEX, rowIndex);
    addParameterEncoded(href, ISmartTableConstants.COLUMN_KEY, columnName);

    return href.toString();
  }

  /**
   * Constructs a selection href.
   * 
   * @param ivp ivp
   * @param rowIndexAttribute row index attribute name
   * @param columnIndexAttribute column index attribute name
   * @param columnNameAttribute column name attribute name
   * @param rowIndex row index
   * @param columnIndex column index
   * @param columnName column name
   * @return link
   */
  public String getSelectionHref(String ivp, String rowIndexAttribute, String columnIndexAttribute, String columnNameAttribute, int rowIndex, int columnIndex, String columnName)
  {
    // The first call for an ivp expands the template and later calls reuse it. A template returned
    // unexpanded after a failure is cached too.
    String ivpHref = ivpHrefs.get(ivp);

    if(ivpHref == null)
    {
      ivpHref = fillTemplate("<%=ivy.html.ref(\"" + ivp + "\")%>");
      ivpHrefs.put(ivp, ivpHref);
    }

    StringBuffer href = new StringBuffer(ivpHref);

    addAttributeParameter(href, rowIndexAttribute, String.valueOf(rowIndex));
    addAttributeParameter(href, columnIndexAttribute, String.valueOf(columnIndex));
    addAttributeParameter(href, columnNameAttribute, columnName == null ? null : CrossSiteScriptingUtil.encode(columnName));

    return href.toString();
  }

  /**
   * "in.row.index" becomes "&amp;row$index=<value>", with no "$" before the name, unlike
   * addParameter. A null attribute name adds nothing. A null value is appended as the text "null".
   */
  private void addAttributeParameter(StringBuffer href, String attributeName, String value)
  {
    if(attributeName != null)
    {
      // The prefix is tested case-insensitively, so "IN." and "In." are removed as well.
      if(attributeName.toLowerCase().startsWith("in."))
      {
        attributeName = attributeName.substring(3, attributeName.length());
      }

      attributeName = attributeName.replace('.', '$');

      href.append(SmartTableHrefBuilder.AMP);
      href.append(attributeName);
      href.append("=");
      href.append(value);
    }
  }

  private void addParameter(StringBuffer href, String parameterName, int value)
  {
    addParameter(href, parameterName, String.valueOf(value));
  }

  /**
   * The name gets a "$" prefix, which SmartTableProcessHelper strips off again through KEY_PREFIX.
   * A null value leaves the whole parameter out.
   */
  private void addParameter(StringBuffer href, String parameterName, String value)
  {
    if(value != null)
    {
      href.append(SmartTableHrefBuilder.AMP);
      href.append('$');
      href.append(parameterName);
      href.append('=');
      href.append(value);
    }
  }

  /**
   * Null is passed over before encoding, so a missing value leaves the parameter out.
   */
  private void addParameterEncoded(StringBuffer href, String parameterName, String value)
  {
    if(value != null)
    {
      value = CrossSiteScriptingUtil.encode(value);

      addParameter(href, parameterName, value);
    }
  }
}
