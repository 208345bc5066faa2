/*
 * Reads permission rules through Scanner and Parser and compares the rendered result. A rule that
 * ends in a dangling OR must fail with the parser's unrecovered syntax error message.
 */
package ch.veltavan.ivy.security.internal.permission.instruction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

class ParserTest
{
  @Test
  void parsesARuleIntoItsInstructions() throws Exception
  {
    // The rendered instructions drop the leading SESSION and the grouping parentheses.
    assertEquals("MATCHES THIS AND MATCHES THIS.UserUnknown OR MATCHES Name IN ANY OF THIS.Members",
            parse("SESSION (MATCHES THIS AND MATCHES THIS.UserUnknown) OR MATCHES Name IN ANY OF THIS.Members").toString());
    assertEquals("IS SYSTEM", parse("SESSION IS SYSTEM").toString());
  }

  @Test
  void refusesARuleThatBreaksTheGrammar()
  {
    Exception ex = assertThrows(Exception.class, () -> parse("SESSION MATCHES THIS OR"));
    assertEquals("Unrecovered syntax error on symbol #0", ex.getMessage());
  }

  private static Object parse(String rule) throws Exception
  {
    // The parsed instructions are taken from the value field of the object that parse() returns.
    return new Parser(new Scanner(new StringReader(rule))).parse().value;
  }
}
