/*
 * Checks commentToType on two comments. [string:dynamic] gives a type with EXPRESSION format, and
 * [enum: a, b] gives an enum type whose values come out trimmed as a and b.
 */
package ch.veltavan.ivy.configuration.restricted.meta;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.configuration.restricted.ConfigValueFormat;

import java.util.List;

import org.junit.jupiter.api.Test;

class VarTypeParserTest
{
  @Test
  void dynamicStringCommentGivesExpression()
  {
    assertEquals(ConfigValueFormat.EXPRESSION, VarTypeParser.commentToType(List.of("[string:dynamic]")).get().getFormat());
    assertEquals(List.of("a", "b"), ((EnumVarType) VarTypeParser.commentToType(List.of("[enum: a, b]")).get()).getValues());
  }
}
