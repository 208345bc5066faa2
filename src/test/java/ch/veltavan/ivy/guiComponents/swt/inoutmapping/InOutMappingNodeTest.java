/*
 * Builds a three-level mapping tree of data, person and name. It marks person as out and name as
 * in and ui. Collecting ui fields from the root must yield one entry whose name is qualified with
 * its parent, person.name.
 */
package ch.veltavan.ivy.guiComponents.swt.inoutmapping;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class InOutMappingNodeTest
{
  @Test
  void uiFieldOfInNodeBelowOutMappedParentIsQualified()
  {
    InOutMappingNode root = new InOutMappingNode("data", "Data", null);
    InOutMappingNode person = new InOutMappingNode("person", "Person", root);
    InOutMappingNode name = new InOutMappingNode("name", "String", person);
    person.setOut(true);
    name.setIn(true);
    name.setUi(true);

    List<VariableDesc> uiFields = new ArrayList<>();
    root.addUiFields(uiFields);
    assertEquals(1, uiFields.size());
    assertEquals("person.name", uiFields.get(0).getName());
  }
}
