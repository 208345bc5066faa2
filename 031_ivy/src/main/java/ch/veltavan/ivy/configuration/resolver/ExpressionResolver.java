package ch.veltavan.ivy.configuration.resolver;

/**
 * Resolves a configuration expression.
 * <p>
 * Expressions can load the value from arbitrary sources like local files,
 * remote web-servers or other configuration sources.
 * <p>
 * One expression had the following structure:
 *
 * <pre>
 * {@code
 * ${PREFIX:KEY:FALLBACK_KEY:STATIC_VALUE}
 *
 * Where:
 * - PREFIX	is the name of the resolver (e.g. env for an environment resolver)
 * - KEY		is the fully qualified name of the property to be resolved e.g. 'ivy.network.public.url'
 * - addititional lookup keys, static values
 * }
 * </pre>
 * <p>
 * Examples:
 *
 * <pre>
 * {@code
 * ${env:IVY_BASE_URL}
 *
 * http://localhost:{@code ${SERVER_PORT:HTTP_PORT:IVY_PORT:8080} ()}
 *
 * http://{@code ${random:nextInt(10000,12999)()value} ()}
 *
 * http://{@code ${env:VARNAME2:file:/some/path/default.txt ()}:1111}
 * }
 * </pre>
 */
public interface ExpressionResolver
{
  /**
   * Matched with startsWith against the text inside "${...}", and stripped before evaluate
   * receives the rest. A prefix that is the start of another prefix can shadow it if it comes
   * first in the list.
   */
  String prefix();

  /**
   * A Result with a null value means "not resolved here", and the evaluator then tries the next
   * matching resolver.
   */
  Result evaluate(ResolverContext ctx, String expression);

  static record Result(String value, boolean password)
  {
    /**
     * A null value counts as unresolved, not as an empty string.
     */
    public static final Result EMPTY = new Result(null, false);

    public static Result of(String value)
    {
      return new Result(value, false);
    }

    public static Result password(String value)
    {
      return new Result(value, true);
    }

  }

}
