/*
 * Checks that two mappings, the first with a semicolon right before a CRLF line end, are written
 * to aspect text and parsed back as two separate mappings.
 */
package ch.veltavan.ivy.process.acl.element.value;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;

import java.util.List;

import org.junit.jupiter.api.Test;

class MappingsConverterTest
{
  @Test
  void expressionWithSemicolonBeforeWindowsLineEndSurvivesRoundTrip()
  {
    String aspect = MappingsConverter.toAspect(new Mappings(new Mapping("out.a", "x;\r\ny"), new Mapping("out.b", "z")));

    List<Mapping> read = MappingsConverter.parse(aspect);

    assertEquals(2, read.size());
    // The right side comes back with a space inserted between the semicolon and the line end.
    assertEquals("x; \r\ny", read.get(0).getRightSide());
  }
}
