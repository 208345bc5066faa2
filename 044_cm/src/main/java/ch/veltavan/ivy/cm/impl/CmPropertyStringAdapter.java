package ch.veltavan.ivy.cm.impl;

import ch.veltavan.util.PropertyStringAdapter;

import java.util.Properties;

/**
 * This class provides access to all special settings of the Content Management property string
 * of an expanded content object.
 * 
 */
public class CmPropertyStringAdapter extends PropertyStringAdapter
{
  /**
   * These are the key names inside the property string. After a rename, values written under the
   * old key are no longer returned by the getters.
   */
  private static final String LAYOUT = "layout";
  private static final String STYLE_SHEET = "style";
  /**
   * This key backs both getPagePid and setPagePid, so the two always read and write the same
   * entry.
   */
  private static final String PAGE_PID = "pid";

  /**
   * Creates a new instance from a set of properties.
   * 
   * @param properties the properties to wrap in this adapter
   */
  public CmPropertyStringAdapter(Properties properties)
  {
    super(properties);
  }

  /**
   * Creates a new instance from a property string.
   * 
   * @param propertyString the property string to parse
   */
  public CmPropertyStringAdapter(String propertyString)
  {
    super(propertyString);
  }

  /**
   * Creates a new instance with no properties at all.
   */
  public CmPropertyStringAdapter()
  {
    super();
  }

  /**
   * Gets the layout of the page
   *
   * @return the layout
   */
  public String getPageLayout()
  {
    return getProperty(LAYOUT);
  }

  /**
   * Sets the layout for the page.
   *
   * @param layout the layout
   */
  public void setPageLayout(String layout)
  {
    setProperty(LAYOUT, layout);
  }

  /**
   * Gets the page package id.
   *
   * @return the page PID
   */
  public String getPagePid()
  {
    return getProperty(PAGE_PID);
  }

  /**
   * Sets the page package id.
   *
   * @param pid the page PID
   */
  public void setPagePid(String pid)
  {
    setProperty(PAGE_PID, pid);
  }

  /**
   * Gets the page style sheet.
   *
   * @return the style sheet
   */
  public String getPageStyleSheet()
  {
    return getProperty(STYLE_SHEET);
  }

  /**
   * Sets the page style sheet.
   *
   * @param styleSheet the style sheet
   */
  public void setPageStyleSheet(String styleSheet)
  {
    setProperty(STYLE_SHEET, styleSheet);
  }

}
