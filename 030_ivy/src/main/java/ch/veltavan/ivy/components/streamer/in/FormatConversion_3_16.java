package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.util.SortedProperties;

import java.util.Enumeration;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * Converts task data that was written with the auto start role. All other aspects pass unchanged
 * to FormatConversion_3_17.
 */
public class FormatConversion_3_16 extends FormatConversion_3_17
{
// task role
  public static final int ROLE                 = 0;
  private static final int ROLE_AUTO_START     = 1;

  // skipTaskList (set if role was 'auto start')
  private static final String SKIP_TASK_LIST_PROP = ".SKIP_TASK_LIST";

  // task role property
  private static final String TYPE_PROP = ".TYPE";

  FormatConversion_3_16(AbstractFileInParser parser)
  {
    super(parser);
  }

  @Override
  SpecsCommand textCommandReplacement(ZField field, String subFieldId, String oldText)
  {
    if (Aspects.TASK_DATA.equals(subFieldId))
    {
      // parse string to properties
      SortedProperties taskDataProperties = FormatConversionHelper.toProperties(oldText);

      // convert role autostart => plain role + skip task list
      boolean propertyChanged  = convertRoleAutostart(taskDataProperties);

      // recreate string from properties
      if (propertyChanged)
      {
        // Only a changed property set is written back, so task data without an auto start role
        // keeps its original text.
        String taskData = FormatConversionHelper.toString(taskDataProperties);

        // hand over job to next format conversion
        SpecsCommand superCommand = super.textCommandReplacement(field, subFieldId, taskData);
        // A later conversion may rewrite the converted text as well. Its command takes precedence,
        // otherwise the converted text is written here.
        if (superCommand != null)
          return superCommand;
        return new ZFTextCommand(field, Aspects.TASK_DATA, taskData, getZFacade());
      }
    }
    return super.textCommandReplacement(field, subFieldId, oldText);
  }

  /**
   * Convert auto start role
   *
   * <ul>
   * <li>for all task do</li>
   * <li>convert auto start role to the plain role</li>
   * <li>if converted, then set skipTaskList to true</li>
   * </ul>
   * @param taskDataProperties
   * @return <code>true</code> if property was changed, <br>
   *         <code>false</code> otherwise.
   */
  boolean convertRoleAutostart(Properties taskDataProperties)
  {
    Enumeration<?> propertyNames  = taskDataProperties.propertyNames();
    boolean        propertyChanged = false;

    while (propertyNames.hasMoreElements())
    {
      // Keys added inside this loop end in .SKIP_TASK_LIST, not .TYPE, so they never match the
      // role check.
      String propertyName  = propertyNames.nextElement().toString();

      // check if property identified task role
      if (propertyName.endsWith(TYPE_PROP))
      {
        // get property value
        String role_prop = taskDataProperties.getProperty(propertyName);

        // transform task role
        if (StringUtils.isNotBlank(role_prop) && StringUtils.isNumeric(role_prop.trim()))
        {
          // A value such as " 1 " is trimmed before parsing, so it still counts as the auto start
          // role.
          int role_prop_int = Integer.parseInt(role_prop.trim());
          if (role_prop_int == ROLE_AUTO_START)
          {
            // change auto start role to plain role
            taskDataProperties.setProperty(propertyName, String.valueOf(ROLE));

            // set skip task list to true
            String taskPrefix = propertyName.substring(0, propertyName.length() - TYPE_PROP.length());
            // For the key "t1.TYPE" the prefix is "t1", so the flag is stored under
            // "t1.SKIP_TASK_LIST".
            taskDataProperties.setProperty(taskPrefix + SKIP_TASK_LIST_PROP, String.valueOf(true));

            // property was changed
            propertyChanged = true;
          }
        }
      }
    }
    // True when at least one task was converted.
    return propertyChanged;
  }
}
