/*
 * Builds a BPM error with only a code and checks that the debug value still lists a processElement
 * child, whose process data is null.
 */
package ch.veltavan.ivy.designer.engine.ui.debug.processdata;

import static org.junit.jupiter.api.Assertions.assertNull;

import ch.veltavan.ivy.bpm.error.BpmError;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ProcessDataBpmErrorValueTest
{
  @Test
  void childrenOfErrorWithoutProcessElement()
  {
    BpmError error = BpmError.create("my:code").build();
    ProcessDataVariable variable = new ProcessDataVariable(null, null, "error", "BpmError", error);

    IProcessDataVariable[] children = new ProcessDataBpmErrorValue(variable, error).getVariables();

    IProcessDataVariable processElement = Arrays.stream(children)
            .filter(child -> "processElement".equals(child.getName()))
            .findFirst()
            .orElseThrow();
    assertNull(processElement.getProcessData());
  }
}
