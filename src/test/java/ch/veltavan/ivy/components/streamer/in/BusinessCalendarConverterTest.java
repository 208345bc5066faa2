/*
 * Checks that converting a task's business calendar setting keeps the task's existing script after
 * the generated calendar setter. TaskA has both a BIZCALNAME and a SCRIPT entry, and the expected
 * SCRIPT is the setter line, a newline, and then the original script.
 */
package ch.veltavan.ivy.components.streamer.in;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BusinessCalendarConverterTest
{
  @Test
  void calendarSetterAndTaskScriptAreBothKept()
  {
    String config = "TaskA.BIZCALNAME=in.cal\nTaskA.SCRIPT=task.setName(in.name);\n";

    String converted = BusinessCalendarConverter.convertBusinessCalendar(null, null, config,
            new BusinessCalendarConverter.TaskMeta("TaskSwitch"));

    var properties = FormatConversionHelper.toProperties(converted);
    assertEquals("task.setBusinessCalendar(ivy.cal.get(in.cal));\ntask.setName(in.name);",
            properties.getProperty("TaskA.SCRIPT"));
  }
}
