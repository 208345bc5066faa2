package ch.veltavan.ivy.richdialog.component.convert;

import ch.veltavan.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * This class reads an properties string and converts to a model
 * configuration. Based on a stored properties string the ivy {@code RModel} is able to lay out a
 * {@link com.solvozo.base.application.table.ULCTable}.
 * <p>
 * This class only exists to enable backward compatibility for properties format!!!
 */
@SuppressWarnings(
{
"nls"
})
class ModelConfigurationPropsOld
{
  /**
   * The logger for this class
   */
  private static final Logger LOGGER = Logger.getClassLogger(ModelConfigurationPropsOld.class);

  // The constructor writes version 1.0 before loading, so a version key in the loaded text
  // replaces it.
  private static final String VERSION = "version";

  /**
   * Key to set how many instructions are defined in the configuration
   */
  private static final String INSTRUCTION_COUNT = "instructioncount";
  /**
   * Key start for result informations for an instruction.<br>
   * <b>Structure of the instruction properties:</b><br>
   * - result: the reference result
   */
  private static final String RESULT = "result";
  /**
   * Key start for icon informations for an instruction.<br>
   * <b>Structure of the instruction properties:</b><br>
   * - icon: the reference icon
   */
  private static final String ICON = "icon";
  /**
   * Key start for header informations for an instruction.<br>
   * <b>Structure of the instruction properties:</b><br>
   * - header: the reference header
   */
  private static final String HEADER = "header";
  /**
   * Key start for field informations for an instruction.<br>
   * <b>Structure of the instruction properties:</b><br>
   * - field: the reference field
   */
  private static final String FIELD = "field";

  /**
   * Has the model an table header?
   */
  private static final String SHOW_TABLEHEADER = "show_tableheader";
  /**
   * Is the table header the automatic one or a customized one?
   */
  private static final String AUTO_TABLEHEADER = "auto_tableheader";
  /**
   * Set the text for an empty table
   */
  private static final String EMPTYTABLETEXT = "emptytabletext";
  /**
   * Set if the model is sortable
   */
  private static final String SORTABLE = "sortable";
  /**
   * Set if the icons of the model should be displayed
   */
  private static final String SHOWICONS = "showicons";

  /**
   * Key start for the width information of a column
   */
  private static final String COLUMN_WIDTH = "columnwidth";

  /**
   * Key start for the style information of a column
   */
  private static final String COLUMN_STYLE = "columnstyle";

  /**
   * String representation of true in a properties file
   */
  private static final String TRUE = Boolean.TRUE.toString();
  // Booleans are stored as "true" or "false". The getters test only for "true", so a missing or
  // any other value reads as false.
  private static final String FALSE = Boolean.FALSE.toString();
  /**
   * has to get at least default values
   */
  private Properties fProperties;

  /**
   * Create new ModelConfigurationProps.
   */
  public ModelConfigurationPropsOld()
  {
    // A null configuration yields properties holding only the version entry.
    this(null);
  }

  /**
   * Create a new ModelConfigurationProps from existing properties string
   * 
   * @param configuration
   */
  public ModelConfigurationPropsOld(String configuration)
  {
    fProperties = new Properties();
    // Must run before load so that a loaded version wins over the default.
    setCurrentVersion();

    if (configuration != null)
    {
      try
      {
        fProperties.load(IOUtils.toInputStream(configuration));
        LOGGER.debug("Set Model Properties: " + fProperties.toString());
      }
      catch (IOException e)
      {
        LOGGER.error("Could not parse properies");
      }
    }
  }
  
  private void setCurrentVersion() 
  {
      fProperties.setProperty(VERSION, "1.0");
  }

  /**
   * Get defined icon configuration for the specified 'instruction'
   * 
   * @param instructionNumber instruction number
   * @return icon configuration
   */
  public String getIconConfiguration(int instructionNumber)
  {
    // Per-instruction keys are the prefix plus the 1-based instruction number, e.g. icon2 or
    // columnwidth3.
    return fProperties.getProperty(ICON + instructionNumber);
  }

  /**
   * Set defined icon configuration for the specified 'instruction'
   * 
   * @param instructionNumber instruction number
   * @param text context label text
   */
  public void setIconConfiguration(int instructionNumber, String text)
  {
    setOrClearProperty(ICON + instructionNumber, text);
  }

  /**
   * Get current instructioncount
   * 
   * @return instructioncount
   */
  public int getInstructionCount()
  {
    String value = fProperties.getProperty(INSTRUCTION_COUNT);

    // Only plain digit strings are parsed; a missing key, a sign or surrounding whitespace gives
    // -1.
    if (StringUtils.isNumeric(value))
    {
      return Integer.parseInt(value);
    }
    else
    {
      return -1;
    }
  }

  /**
   * Set new instructioncount
   * 
   * @param count
   */
  public void setInstructionCount(int count)
  {
    fProperties.setProperty(INSTRUCTION_COUNT, Integer.toString(count));
  }

  /**
   * Get defined result configuration for the specified 'instruction'
   * 
   * @param instructionNumber instruction number
   * @return result configuration
   */
  public String getResultConfiguration(int instructionNumber)
  {
    String text = fProperties.getProperty(RESULT + instructionNumber);
    // Reverses the placeholder encoding from setResultConfiguration, so stored line breaks come
    // back as real \n and \r.
    if (text != null)
    {
      // convert backslash to new line
      text = text.replace("_BACKSLASH_N_", "\n");
      text = text.replace("_BACKSLASH_R_", "\r");
    }

    return text;
  }

  public void setResultConfiguration(int instructionNumber, String text)
  {
    String temp = text;
    // Line breaks are stored as placeholder tokens and restored by getResultConfiguration; null
    // clears the key instead.
    if (temp != null)
    {
      // convert new line of backslash (properties problem)
      temp = temp.replace("\n", "_BACKSLASH_N_");
      temp = temp.replace("\r", "_BACKSLASH_R_");
    }

    setOrClearProperty(RESULT + instructionNumber, temp);

  }

  public void setHeaderConfiguration(int instructionNumber, String text)
  {
    setOrClearProperty(HEADER + instructionNumber, text);
  }

  public void setFiledConfiguration(int instructionNumber, String text)
  {
    setOrClearProperty(FIELD + instructionNumber, text);
  }

  public String getFiledConfiguration(int instructionNumber)
  {
    return fProperties.getProperty(FIELD + instructionNumber);
  }

  public void setEmptyTableTextConfiguration(String text)
  {
    setOrClearProperty(EMPTYTABLETEXT, text);
  }

  public String getEmptyTableTextConfiguration()
  {
    return fProperties.getProperty(EMPTYTABLETEXT);
  }

  @Override
  public String toString()
  {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();

    try
    {
      if (fProperties != null)
      {
        // Besides the empty comment, store writes a date comment line, so the output of two calls
        // may differ in that line.
        fProperties.store(stream, "");
      }
    }
    catch (Exception ex)
    {
      LOGGER.error("Problem with deserialization of property string.", ex);
    }
    return stream.toString();
  }

  /**
   * Get the Model header, based on current model configuration properties
   * 
   * @return A String [] representing table header
   */
  public String[] getTableHeaders()
  {
    // get instruction count
    int instructionCount = getInstructionCount();

    // Returns null, not an empty array, when the count is zero, missing or not numeric. For a
    // count of 3, keys header1 to header3 are read, and missing ones stay null.
    if (instructionCount > 0)
    {
      // initialize String with header
      String[] headers = new String[instructionCount];

      for (int i = 0; i < instructionCount; i++)
      {
        // reference instruction header
        headers[i] = fProperties.getProperty(HEADER + (i + 1));
      }
      // return the headers
      return headers;
    }
    // return null
    return null;
  }

  /**
   * Get the header configuration for the specified 'instruction'
   * 
   * @param instructionNumber instruction number
   * @return header configuration
   */
  public String getHeaderConfiguration(int instructionNumber)
  {
    return fProperties.getProperty(HEADER + instructionNumber);
  }

  /**
   * Get if header is default header.
   * 
   * @return true or false
   */
  public boolean isAutoHeaderConfiguration()
  {
    return TRUE.equals(fProperties.getProperty(AUTO_TABLEHEADER));
  }

  /**
   * @return true or false, wether the table header should be shown.
   */
  public boolean isShowHeaderConfiguration()
  {
    return TRUE.equals(fProperties.getProperty(SHOW_TABLEHEADER));
  }

  /**
   * @param auto true or false, wether the header is automatically generated.
   */
  public void setAutoHeaderConfiguration(boolean auto)
  {
    fProperties.setProperty(AUTO_TABLEHEADER, auto ? TRUE : FALSE);
  }

  /**
   * @param show true or false, wether the header is shown or not.
   */
  public void setShowHeaderConfiguration(boolean show)
  {
    fProperties.setProperty(SHOW_TABLEHEADER, show ? TRUE : FALSE);
  }

  /**
   * @param sortable
   */
  public void setSortableTableConfiguration(boolean sortable)
  {
    fProperties.setProperty(SORTABLE, sortable ? TRUE : FALSE);
  }

  /**
   * @return true if the model is sortable
   */
  public boolean getSortableTableConfiguration()
  {
    return TRUE.equals(fProperties.getProperty(SORTABLE));
  }

  /**
   * Set whether icons should be visible or not.
   * 
   * @param selection
   */
  public void setShowIconsConfiguration(boolean selection)
  {
    fProperties.setProperty(SHOWICONS, selection ? TRUE : FALSE);
  }

  /**
   * Get whether icons should be visible or not.
   * 
   * @return true or false
   */
  public boolean isShowIconsConfiguration()
  {
    return TRUE.equals(fProperties.getProperty(SHOWICONS));
  }

  /**
   * @param instructionNumber
   * @param width
   */
  public void setWidthConfiguration(int instructionNumber, Integer width)
  {
    // A null width removes the key; otherwise its decimal string is stored, e.g. 120 as "120".
    setOrClearProperty(COLUMN_WIDTH + instructionNumber, width);
  }

  /**
   * @param instructionNumber
   * @return a string containing a unsigned integer containing the width of the specified column or
   *         null if not set
   */
  public String getWidthConfiguration(int instructionNumber)
  {
    return fProperties.getProperty(COLUMN_WIDTH + instructionNumber);
  }

  public void setStyleConfiguration(int instructionNumber, String style)
  {
    setOrClearProperty(COLUMN_STYLE + instructionNumber, style);
  }

  public String getStyleConfiguration(int instructionNumber)
  {
    return fProperties.getProperty(COLUMN_STYLE + instructionNumber);
  }

  /**
   * Writes or clear values on properties.<br>
   * Clear properties if value is null. <br>
   * Set properties to the string value of the node if the node is not null.
   * 
   * @param key the key of the properties.
   * @param value the value to set
   */
  @SuppressWarnings("boxing")
  private void setOrClearProperty(String key, Object value)
  {
    // Null removes the key, so a later get returns null rather than an empty string.
    if (value != null)
    {
      fProperties.setProperty(key, value.toString());
    }
    // clear property if necessary
    else if (fProperties.getProperty(key) != null)
    {
      fProperties.remove(key);
    }
  }
}
