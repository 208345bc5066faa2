/*
 * Checks how ExpressionEvaluator handles escapes and edge cases, using ECHO, a resolver for the
 * echo: prefix.
 */
package ch.veltavan.ivy.configuration.resolver.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.configuration.resolver.ExpressionResolver;
import ch.veltavan.ivy.configuration.resolver.ResolverContext;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Resolves ${prefix:expression} parts of configuration values. */
class ExpressionEvaluatorTest
{
  /**
   * ECHO wraps the expression in brackets, so the brackets in each expected value show exactly
   * which text reached the resolver.
   */
  private static final ExpressionResolver ECHO = new ExpressionResolver()
  {
    @Override
    public String prefix()
    {
      return "echo:";
    }

    @Override
    public Result evaluate(ResolverContext ctx, String expression)
    {
      return Result.of("[" + expression + "]");
    }
  };

  @Test
  void backslashBeforeClosingBraceKeepsTheBrace()
  {
    var evaluator = new ExpressionEvaluator(new ResolverContext(Map.of()), List.of(ECHO));
    // A backslash before } keeps the brace inside the expression. The second case shows that
    // backslashes not followed by } are passed on unchanged.
    assertEquals("[a}b]", evaluator.resolve("${echo:a\\}b}").value());
    assertEquals("[C:\\dir\\x]", evaluator.resolve("${echo:C:\\dir\\x}").value());
  }

  @Test
  void dollarBeforeExpressionStillResolves()
  {
    var evaluator = new ExpressionEvaluator(new ResolverContext(Map.of()), List.of(ECHO));
    // The first $ stays plain text, and the ${echo:a} that follows it still resolves, giving $[a].
    assertEquals("$[a]", evaluator.resolve("$${echo:a}").value());
  }

  @Test
  void unclosedExpressionAfterResolvedOneIsKept()
  {
    var evaluator = new ExpressionEvaluator(new ResolverContext(Map.of()), List.of(ECHO));
    // After ${echo:a} resolves to [a], the unclosed ${b has no closing brace and is copied
    // unchanged.
    assertEquals("[a] ${b", evaluator.resolve("${echo:a} ${b").value());
  }
}
