/*
 * Runs IvyScript source through a standalone engine built by IvyScriptManager with the global
 * class loader provider. It checks expression precedence, statements with branches, leaving a loop
 * with break, calls into Java methods, and a parse error. Each execute call gets a new Context, so
 * no variable carries over from one script to the next. Results are read through Number.intValue,
 * so the boxed numeric type the engine returns does not matter.
 */
package ch.veltavan.ivy.scripting.language.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ch.veltavan.ivy.scripting.GlobalClassLoaderProvider;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.impl.IvyScriptManager;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

import org.junit.jupiter.api.Test;


class IvyScriptEngineTest
{
  /**
   * JUnit creates a new test instance for each test method by default, so every test gets its own
   * engine.
   */
  private final IIvyScriptEngine engine = new IvyScriptManager(new GlobalClassLoaderProvider()).createStandaloneScriptEngine();

  @Test
  void evaluatesExpressionsWithOperatorPrecedence() throws Exception
  {
    assertEquals(7, ((Number) engine.execute("1 + 2 * 3", new Context())).intValue());
    assertEquals(9, ((Number) engine.execute("(1 + 2) * 3", new Context())).intValue());
  }

  @Test
  void runsStatementsWithVariablesAndBranches() throws Exception
  {
    String script = "Integer x = 5; if (x > 3) { x = x * 2; } else { x = 0; } x;";
    assertEquals(10, ((Number) engine.execute(script, new Context())).intValue());
  }

  @Test
  void breakFromLoopBodyWithLocalVariableLeavesTheLoopScope() throws Exception
  {
    // The break leaves a loop whose body declared y. The later top-level declaration of i must
    // then be accepted, and the script yields 9.
    String script = "for (int i = 0; i < 3; i++) { Integer y = i; if (i == 1) { break; } } Integer i = 9; i;";
    assertEquals(9, ((Number) engine.execute(script, new Context())).intValue());
  }

  @Test
  void callsJavaVarArgsMethodWithPrimitiveElementType() throws Exception
  {
    // IntStream.of is varargs over int, so the three script values must be packed into an int
    // array. Their sum is 6.
    assertEquals(6, ((Number) engine.execute("java.util.stream.IntStream.of(1, 2, 3).sum()", new Context())).intValue());
  }

  @Test
  void keepsOneOfTwoJavaOverloadsWithTheSameScriptSignature() throws Exception
  {
    // Integer.getInteger has overloads taking (String, int) and (String, Integer). The property is
    // absent, so the call returns the default 7.
    assertEquals(7, ((Number) engine.execute("java.lang.Integer.getInteger(\"no.such.property\", 7)", new Context())).intValue());
  }

  @Test
  void rejectsAnIncompleteExpression()
  {
    assertThrows(IvyScriptParserException.class, () -> engine.parse("1 +"));
  }
}
