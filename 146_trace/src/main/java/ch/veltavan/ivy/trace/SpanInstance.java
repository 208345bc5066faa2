package ch.veltavan.ivy.trace;

import java.util.List;

/**
 * Infrastructure defined span instance name which will call an internal or external service which is using the protocol or technology.
 *
 * @param <R> The result type
 */
public interface SpanInstance<R>
{
  /**
   * @return the infrastructure defined name of this span. For REST e.g. it would be the URL of the called REST endpoint when the
   *         span is called outbound.
   */
  String name();

  /**
   * @return additional information to the span
   */
  default List<Attribute> attributes()
  {
    // By default a span has no attributes. The empty list cannot be modified.
    return List.of();
  }

  /**
   * @param result the result of the span execution
   * @return conversion of the {@link #result} to a {@link SpanResult}
   */
  default SpanResult result(R result)
  {
    // The default ignores the result and always reports success without attributes. Override it to
    // mark failed results.
    return SpanResult.ok();
  }

  /**
   * @return the kind of the span instance. Default is {@link Kind#OUTBOUND}
   */
  default Kind kind()
  {
    // Spans that do not override this count as calls to an external system.
    return Kind.OUTBOUND;
  }

  /**
   * The extraction hook is used to retrieve the parent
   * {@code Span} from incoming requests.
   * @return the hook function, default is null
   */
  default TraceExtractor extractor()
  {
    return null;
  }

  /**
   * The propagation hook is used to pass the current
   * {@code Span} context to outgoing requests.
   * @return the hook function, default is null
   */
  default TracePropagator propagator()
  {
    return null;
  }

  /**
   * Defines kind of span and is a hint for visualization
   */
  public static enum Kind
  {
    /**
     * The span is inbound and is for example called by an external system. The name property
     * is the typed by the infrastructure, so some kind of URI.
     */
    INBOUND,

    /** The span is outbound and calls an external system.*/
    OUTBOUND,

    /** The defined span is executed within the internal of the ivy engine */
    INTERNAL;
  }
}
