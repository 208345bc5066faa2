/*
 * Strips the task qualifier from each line of a "taskData" text, for every element except task
 * switches. Any other subfield, or a text without a dot, goes to the parent conversion unchanged.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZClassType;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;

import java.util.stream.Collectors;

public class FormatConversion_11_1_0_TasksUnqualified extends FormatConversion {

  FormatConversion_11_1_0_TasksUnqualified(AbstractFileInParser parser) {
    super(parser);
  }

  /**
   * Removes the qualifier in front of the first "." from each line of the "taskData" text,
   * except for task switch elements.
  */
  @Override
  SpecsCommand textCommandReplacement(ZField field, String subFieldId, String oldText) {
    if(subFieldId.endsWith("taskData")
        && field.getZClass() != ZClassType.TASK_SWITCH.getZClass()) {
      // Only the first dot of the whole text is searched. Its offset is then cut from every line:
      // "a.b\ncd.e" gives taskEnd 1, so the lines become "b" and "d.e".
      int taskEnd = oldText.indexOf(".");
      if(taskEnd != -1) {
        String unqualified = oldText.lines()
            .map(oldLine -> oldLine.substring(taskEnd+1))
            .collect(Collectors.joining(System.lineSeparator()));

        // The command always targets "taskData", whatever prefix the subFieldId had.
        return new ZFTextCommand(field, "taskData", unqualified, getZFacade());
      }
    }

    return super.textCommandReplacement(field, subFieldId, oldText);
  }
}
