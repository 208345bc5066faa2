package ch.veltavan.ivy.datawrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** An expression with Windows line breaks after a ";" is written and read back as one assignment. */
class AssignmentDescriptionsUtilTest
{
  @Test
  void expressionWithCrLfStaysWhole()
  {
    var text = AssignmentDescriptionsUtil.toString(new AssignmentDescription[] {new AssignmentDescription("out.x", "a;\r\nb")});
    var parsed = AssignmentDescriptionsUtil.parse(text);
    assertEquals(1, parsed.length);
    assertEquals("a; \r\nb", parsed[0].getExpression());
  }
}
