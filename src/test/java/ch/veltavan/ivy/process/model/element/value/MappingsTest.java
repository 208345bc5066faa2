/*
 * Checks that replace keeps a mapping's position among mappings with the same left side. It also
 * checks that findMappingsForVar returns a variable and its dotted children, but not other names
 * that start with the same letters.
 */
package ch.veltavan.ivy.process.model.element.value;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The mappings of a process element, which run in their order. */
class MappingsTest
{
  @Test
  void replacedMappingKeepsItsPosition()
  {
    var first = new Mapping("out.total", "0");
    var mappings = new Mappings(first, new Mapping("out.total", "out.total + in.amount"));

    // Both mappings have the left side out.total, so the passed instance, not its name, picks the
    // first one.
    var replaced = mappings.replace(first, "in.start");

    assertEquals(List.of("in.start", "out.total + in.amount"),
            replaced.stream().map(Mapping::getRightSide).toList());
  }

  @Test
  void mappingsForVarLeaveOutVariablesThatOnlyShareItsStart()
  {
    // idList starts with id but not with id followed by a dot, so it is left out while id.part is
    // kept.
    var mappings = new Mappings(new Mapping("id", "in.id"), new Mapping("id.part", "1"),
            new Mapping("idList", "in.ids"));

    assertEquals(List.of("id", "id.part"),
            mappings.findMappingsForVar("id").stream().map(Mapping::getLeftSide).toList());
  }
}
