package ch.veltavan.ivy.configuration.resolver.impl;

import ch.veltavan.ivy.configuration.resolver.ExpressionResolver;
import ch.veltavan.ivy.configuration.resolver.ResolverContext;

import java.util.List;
import java.util.StringTokenizer;

/**
 * Evaluates $ ( expression ) syntax and resolves the expression, if known.
 */
public class ExpressionEvaluator
{

  private final ResolverContext ctx;
  private final List<ExpressionResolver> resolvers;

  public ExpressionEvaluator(ResolverContext ctx, List<ExpressionResolver> resolvers)
  {
    this.resolvers = resolvers;
    this.ctx = ctx;
  }

  /**
   * Resolves the value once, or recursively if required.
   */
  public ExpressionResolver.Result resolve(String value)
  {
    // One Resolver serves every pass, so a password flag set in any pass is still set in the
    // returned result.
    final Resolver resolver = new Resolver();

    String newValue = null;
    var nextValue = value;
    // Runs at most 10 passes. A value that resolves to text with another ${...} gets resolved in
    // the next pass. It stops early once a pass returns its input unchanged; after 10 passes the
    // last output is returned as is.
    for (int i = 0; i < 10; i++)
    {
      newValue = resolver.evaluate(nextValue);
      if (nextValue.equals(newValue))
      {
        return new ExpressionResolver.Result(newValue, resolver.password);
      }
      nextValue = newValue;
    }
    return new ExpressionResolver.Result(newValue, resolver.password);
  }

  private class Resolver
  {
    /**
     * Only ever set to true, never reset.
     */
    private boolean password; // hidden password resolved?

    private String unclosed; // raw text after an expression start without closing '}'

    private String evaluate(final String value)
    {
      // Splits on '$', '{', '}' and '\' and returns the delimiters as tokens. For example "a${x}"
      // gives "a", "$", "{", "x", "}".
      final StringTokenizer tokenizer = new StringTokenizer(value, ExpressionMarker.START + ExpressionMarker.END + "\\", true);
      StringBuilder resolvedValue = new StringBuilder();
      var current = new StringBuilder();
      while (tokenizer.hasMoreTokens())
      {
        var token = tokenizer.nextToken();
        switch (token)
        {
          case "$" -> {
            // A trailing '$' has no next token, so it is kept with an empty string appended.
            var nextToken = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
            while ("$".equals(nextToken))
            {
              // a '$' before another '$' is plain text, the next one may still start an expression
              current.append(token);
              nextToken = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
            }
            if (!"{".equals(nextToken))
            {
              // it is not a valid expression that starts with '$' followed by '{'
              current.append(token);
              current.append(nextToken);
              continue;
            }
            // Searches the whole value, not only the text after this '$'.
            if (value.indexOf(ExpressionMarker.END.charAt(0)) <= 0)
            {
              // it is not a expression when there is no '}'
              current.append(token);
              current.append(nextToken);
              continue;
            }
            // Consumes tokens up to and including the closing unescaped '}'.
            var subExpression = parseSubExpression(tokenizer);
            if (subExpression == null)
            {
              current.append(token).append(nextToken).append(unclosed);
              continue;
            }
            String res = evaluateInternal(subExpression);
            if (res != null)
            {
              current.append(res);
            }
          }
          default -> {
            current.append(token);
          }
        }
      }
      if (current.length() > 0)
      {
        resolvedValue.append(current);
      }
      return resolvedValue.toString();
    }

    /**
     * A backslash directly before '}' escapes it and is dropped; "${a\}x}" yields "a}x". Any other
     * backslash is kept, so paths such as "C:\dir" stay intact. Nested "${" and "{" are copied
     * verbatim, so the first unescaped '}' ends the expression. Without a closing '}' null is
     * returned and the raw remaining text is kept in unclosed.
     */
    private String parseSubExpression(StringTokenizer tokenizer)
    {
      var expression = new StringBuilder();
      var raw = new StringBuilder();
      var escaped = false;
      while (tokenizer.hasMoreTokens())
      {
        var token = tokenizer.nextToken();
        raw.append(token);
        switch (token)
        {
          case "\\" -> {
            if (escaped)
            {
              expression.append(token); // the one before did not escape a '}'
            }
            escaped = true; // do not append escape char yet
            continue;
          }
          case "}" -> {
            if (escaped)
            {
              expression.append(token);
              escaped = false;
              continue;
            }
            return expression.toString();
          }
          case "{", "$" -> {
            // append
          }
        }
        if (escaped)
        {
          expression.append('\\');
        }
        expression.append(token);
        escaped = false;
      }
      unclosed = raw.toString();
      return null;
    }

    /**
     * Resolvers are tried in list order, and the first prefix match with a non-null value wins.
     * The password flag is set even when that resolver's value is null. An unknown expression is
     * wrapped in ${ } again, so the next pass sees no change and resolve() stops.
     */
    protected String evaluateInternal(String unresolvedExpression)
    {
      for (var resolver : resolvers)
      {
        if (unresolvedExpression.startsWith(resolver.prefix()))
        {
          var expression = unresolvedExpression.substring(resolver.prefix().length());
          var result = resolver.evaluate(ctx, expression);

          if (result.password())
          {
            password = true; // set as password if a secret expression was used
          }
          if (result.value() != null)
          {
            return result.value();
          }
        }
      }
      return ExpressionMarker.START + unresolvedExpression + ExpressionMarker.END; // unknown expression is not changed
    }
  }

}
