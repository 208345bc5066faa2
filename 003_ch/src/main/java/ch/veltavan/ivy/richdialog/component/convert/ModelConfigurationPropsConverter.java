package ch.veltavan.ivy.richdialog.component.convert;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.richdialog.widgets.components.ModelConfigurationProps;
import ch.veltavan.ivy.richdialog.widgets.components.ModelConfigurationProps.AnythingKey;
import ch.veltavan.log.Logger;

/**
 * Converts a {@link ModelConfigurationProps} given as Properties-String, to a Anything-String.
 */
public final class ModelConfigurationPropsConverter
{
  /**
   * {@link Logger}
   */
  private static final Logger LOGGER = Logger
          .getPackageLogger(ModelConfigurationPropsConverter.class);

  /**
   * Private constructor - this is a utility class!
   */
  private ModelConfigurationPropsConverter()
  {
    // prohibit creation of instances
  }

  /**
   * Convert given properties configuration {@link String} to
   * an anything configuration {@link String}
   * 
   * @param propertiesStream
   * @return string with new {@link ModelConfigurationProps}
   */
  @SuppressWarnings("deprecation")
  public static String convertToAnythingStream(String propertiesStream)
  {
    LOGGER.info("Convert a ModelConfigurationProps from Properties to Anything.");
    
    // get old props
    ModelConfigurationPropsOld oldProps = new ModelConfigurationPropsOld(propertiesStream);
    // initialze
    ModelConfigurationProps newProps = new ModelConfigurationProps("");
    
    // check, if multiple headers are used
    if (oldProps.getInstructionCount() != 1)
    {
       // get count
       int instructionCount = oldProps.getInstructionCount();
       
       // Any instruction count other than one takes this path, including -1 for a missing or
       // non-numeric count. With a count of zero or less, the loop adds no columns.
       copyGeneral(newProps, oldProps);
       
       Anything columns = newProps.getColumns();

       // Old instructions are numbered from 1, so column i is filled from instruction i + 1.
       for (int i = 0; i < instructionCount; i++)
       {
         // Each column gets its own props object, so per-column settings never overwrite the
         // general settings on newProps.
         ModelConfigurationProps columnProps = new ModelConfigurationProps("");
         
          // copy relevant information (Column Header Content and Column width)
          copyInstruction(columnProps, oldProps, i + 1);

          columns.append(Anything.read(columnProps.toString()));
       }
    }
    // Keep old strucutre, thus there is no restriction
    else
    {
       // A single instruction keeps the flat layout: general and column settings go into the same
       // props, and no columns list is built.
       copyGeneral(newProps, oldProps);
       copyInstruction(newProps, oldProps, 1);
    }
    
    // done - return
    return newProps.toString();
  }
  
  /**
   * Copy general (old to new) configuration
   * 
   * @param newProps new props to write to
   * @param oldProps old props to read from
   */
  @SuppressWarnings("deprecation")
  private static void copyGeneral(ModelConfigurationProps newProps, ModelConfigurationPropsOld oldProps)
  {
    // general
    newProps.setAutoHeaderConfiguration(oldProps.isAutoHeaderConfiguration());
    newProps.setEmptyTableTextConfiguration(oldProps.getEmptyTableTextConfiguration());
    newProps.setShowHeaderConfiguration(oldProps.isShowHeaderConfiguration());
    newProps.setShowIconsConfiguration(oldProps.isShowIconsConfiguration());
    newProps.setSortableTableConfiguration(oldProps.getSortableTableConfiguration());
  }

  /**
  * Copy information from a certain instruction (old to new)
  * 
  * @param newProps new props to write to
  * @param oldProps old props to read from
  * @param instruction instruction that should be copied
  */
  @SuppressWarnings("deprecation")
  private static void copyInstruction(ModelConfigurationProps newProps,
          ModelConfigurationPropsOld oldProps, int instruction)
  {
    // Style
    newProps.setStyleConfiguration(oldProps.getStyleConfiguration(instruction));
    // Field
    newProps.setFiledConfiguration(oldProps.getFiledConfiguration(instruction));
    // Header
    newProps.setHeaderConfiguration(oldProps.getHeaderConfiguration(instruction));
    // Icon
    newProps.setIconConfiguration(oldProps.getIconConfiguration(instruction));
    // Result
    newProps.setResultConfiguration(oldProps.getResultConfiguration(instruction));
    // Column Width
    try
    {
      // Width is copied last, so a non-numeric value only drops the width and the fields above
      // stay copied. A missing width is left unset.
      String oldWidth = oldProps.getWidthConfiguration(instruction);
      if (oldWidth != null)
      {
        int width = Integer.parseInt(oldWidth);
        newProps.setWidthConfiguration(width);
      }
    }
    catch (NumberFormatException ex)
    {
      LOGGER.error("Cannot convert old with config value {0}", ex, oldProps.getWidthConfiguration(instruction));
    }
  }

  /**
   * Convert old tree configuration to pattern aware format
   * @param props
   */
  public static void convertTreeConfigToPatternAware(ModelConfigurationProps props) {
      // Moves top-level icon and result into one column with one default pattern: columns[
      // {patterns[ {icon, result, mode ALL, value default} ]} ]. Null data is left as is.
      Anything main = props.getInternalDataToConvert();
      
      if (main.isNull()) {
          return;
      }
      
      Anything columns = main.safeGet(AnythingKey.COLUMNS.getKeyValue());
      // A non-empty columns list marks data that is already converted, so calling this twice
      // changes nothing.
      if(columns != null && columns.size() > 0) {
          return; // already converted
      }
      
      // Both values are read before removal; after this method they exist only inside the new
      // pattern node.
      Anything icon = main.safeGet(AnythingKey.ICON.getKeyValue());
      Anything result = main.safeGet(AnythingKey.RESULT.getKeyValue());
      main.remove(AnythingKey.ICON.getKeyValue());
      main.remove(AnythingKey.RESULT.getKeyValue());
      
      
      //nodes
      Anything columnsNode = new Anything();
      Anything patternsNode = new Anything();
      Anything columnNode = new Anything();
      Anything patternNode = new Anything();
      
      //build pattern node
      patternNode.put(AnythingKey.ICON.getKeyValue(), icon);
      patternNode.put(AnythingKey.RESULT.getKeyValue(), result);
      patternNode.put(AnythingKey.PATTERN_MODE.getKeyValue(), "ALL");
      patternNode.put(AnythingKey.PATTERN_VALUE.getKeyValue(), "default");
      
      //build pattern node and insert into columns
      patternsNode.append(patternNode);
      columnNode.put(AnythingKey.PATTERNS.getKeyValue(), patternsNode);
      columnsNode.append(columnNode);
      
      //insert columns into main tree
      main.put(AnythingKey.COLUMNS.getKeyValue(), columnsNode);
      
  }

}
