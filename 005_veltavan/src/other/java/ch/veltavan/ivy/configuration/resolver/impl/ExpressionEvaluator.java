package ch.veltavan.ivy.configuration.resolver.impl;

import ch.veltavan.ivy.configuration.resolver.ExpressionResolver;
import ch.veltavan.ivy.configuration.resolver.ResolverContext;

import java.util.List;
import java.util.StringTokenizer;

/**
 * The ExpressionEvaluator is designed to handle the resolution of configuration property expressions.
 * These expressions are represented as strings and contain placeholders that need to be replaced
 * with actual values during resolution. The evaluator uses a list of ExpressionResolvers to process
 * and replace these placeholders.
 * 
 * <p>Example usage:</p>
 * <pre>{@code
 * List<ExpressionResolver> resolvers = ...; // a list of resolvers to handle different types of expressions
 * ResolverContext context = new ResolverContext(...); // context containing necessary information for resolution
 * ExpressionEvaluator evaluator = new ExpressionEvaluator(context, resolvers);
 * String value = "${variable.name}"; // example showing how to pass a property value for resolution
 * Result result = evaluator.resolve(value); // resolve the expression found in the string value
 * }</pre>
 */
public class ExpressionEvaluator {

  private final ResolverContext ctx;
  private final List<ExpressionResolver> resolvers;

  public ExpressionEvaluator(ResolverContext ctx, List<ExpressionResolver> resolvers) {
    this.resolvers = resolvers;
    this.ctx = ctx;
  }

  /**
   * Resolves the given string by replacing all the expressions that are enclosed
   * in "${}" with their actual values. The expressions MUST look like this
   * {@code ${mylocalvar-id}}. "\" can be used for escaping expression delimiter.
   *
   * The resolution is repeated until the value no longer changes,
   * at most 10 times.
   *
   * @param value the string to be resolved
   * @return the resolved string
   */
  public ExpressionResolver.Result resolve(String value) {
    // One Resolver per call, so the password flag collects results from all passes over this
    // value.
    Resolver resolver = new Resolver();
    String evaluated = null;
    String next = value;
    // max 10 evaluations
    for (int i=0; i < 10; i++) {
      evaluated = resolver.evaluate(next);
      if (next.equals(evaluated)) {
        break;
      }
      next = evaluated;
    }
    return new ExpressionResolver.Result(evaluated, resolver.password);
  }

  private class Resolver {

    /**
     * Becomes true when any resolver, in any pass, marks its result as a password, even if that
     * result has no value.
     */
    private boolean password;
    private String unclosed; // raw text after an expression start without closing '}'
    private String evaluate(String value) {
      // "$", "{", "}" and "\" are returned as tokens of their own, so "${a}" yields "$", "{", "a",
      // "}".
      StringTokenizer tokenizer = new StringTokenizer(value, "${}\\", true);
      StringBuilder resolvedValue = new StringBuilder();
      StringBuilder current = new StringBuilder();
      while (tokenizer.hasMoreTokens()) {
        String token = tokenizer.nextToken();
        switch (token) {
          case "$":
            String nextToken = tokenizer.hasMoreTokens()  ? tokenizer.nextToken() : "";
            while ("$".equals(nextToken)) {
              // a '$' before another '$' is plain text, the next one may still start an expression
              current.append(token);
              nextToken = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
            }
            if ("{".equals(nextToken)) {
              // If the value has no "}" at all, "${" is kept as literal text.
              if (value.indexOf('}') > 0) {
                String subExpression = parseSubExpression(tokenizer);
                if (subExpression == null) {
                  current.append(token).append(nextToken).append(unclosed);
                  break;
                }
                String res = evaluateInternal(subExpression);
                if (res != null) {
                  current.append(res);
                }
              }
              else {
                current.append(token).append(nextToken);
              }
              break;
            }
            // A "$" that is not followed by "{" is kept together with the next token, e.g. "a$b"
            // stays "a$b".
            current.append(token).append(nextToken);
            break;
          default:
            current.append(token);
            break;
        }
      }
      if (current.length() > 0) {
        resolvedValue.append(current);
      }
      return resolvedValue.toString();
    }

    /**
     * A "\" token before "}" keeps the brace as part of the expression. Any other "\" is kept, so
     * paths such as "C:\dir" stay intact.
     */
    private String parseSubExpression(StringTokenizer tokenizer) {
      StringBuilder expression = new StringBuilder();
      StringBuilder raw = new StringBuilder();
      boolean escaped = false;
      while (tokenizer.hasMoreTokens()) {
        String token = tokenizer.nextToken();
        raw.append(token);
        switch (token) {
          case "}":
            if (escaped) {
              expression.append(token);
              escaped = false;
              break;
            }
            return expression.toString();
          case "\\":
            if (escaped) {
              expression.append(token);
            }
            escaped = true;
            break;
          default:
            if (escaped) {
              expression.append('\\');
            }
            expression.append(token);
            escaped = false;
            break;
        }
      }
      // Without an unescaped closing brace, null is returned and the raw remaining text is kept in
      // unclosed.
      unclosed = raw.toString();
      return null;
    }

    /**
     * Resolvers are tried in list order. The first one whose prefix matches and that returns a
     * value wins; a matching resolver that returns null lets later ones try.
     */
    protected String evaluateInternal(String unresolvedExpression) {
      for (ExpressionResolver resolver : resolvers) {
        if (unresolvedExpression.startsWith(resolver.prefix())) {
          String expression = unresolvedExpression.substring(resolver.prefix().length());
          ExpressionResolver.Result result = resolver.evaluate(ctx, expression);
          if (result.password()) {
            password = true;
          }
          if (result.value() != null) {
            return result.value();
          }
        }
      }
      // An unresolved expression is returned unchanged, e.g. "${x}" stays "${x}", so the next pass
      // sees no change and the loop stops.
      return "${" + unresolvedExpression + "}";
    }
  }
}
