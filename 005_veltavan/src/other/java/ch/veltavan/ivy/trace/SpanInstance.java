package ch.veltavan.ivy.trace;

import java.util.List;

/**
 * A {@link SpanInstance} can be used to create a custom {@link Span} object.
 * @param <R> is a result parameter which can be used to enhance a {@link Span} with additional
 * metadata like attributes (e.g. {@link ch.veltavan.ivy.trace.Attribute}).
 */
public interface SpanInstance<R>
{
  /**
   * The {@link Kind} of the {@link SpanInstance}.
   */
  public enum Kind
  {
    /**
     * Indicates that the span describes a request handling operation.
     */
    INBOUND,
    
    /**
     * Indicates that the span describes a request initialization or processing operation that may run in a
     * separate thread.
     */
    OUTBOUND,
    
    /**
     * Indicates that the span represents an internal operation within an application, as opposed to
     * an operations with remote parents or children.
     */
    INTERNAL
  }
  
  /**
   * The name of the {@link Span}.
   * @return the name
   */
  String name();

  /**
   * The attributes of the {@link Span}.
   * @return the {@link Span} attributes, default is an empty list
   */
  default List<Attribute> attributes()
  {
    // Returns an immutable empty list, so implementations adding attributes must override this
    // method rather than modify the result.
    return List.of();
  }
  
  /**
   * 
   * @param result
   * @return the span result, default is {@link SpanResult#ok()}
   */
  default SpanResult result(R result)
  {
    // The default ignores the result value and reports success for every operation.
    return SpanResult.ok();
  }
  
  /**
   * The {@link Kind}.
   * <p>
   * <b>Note</b>: when no kind is provided {@link Kind#OUTBOUND} is used.
   * </p>
   * @return the kind, default is {@link Kind#OUTBOUND}
   */
  default Kind kind()
  {
    // Spans that do not override kind() are reported as OUTBOUND, not INTERNAL.
    return Kind.OUTBOUND;
  }

  /**
   * The extraction hook is used to retrieve the parent
   * {@code Span} from incoming requests.
   * @return the hook function, default is null
   */
  default TraceExtractor extractor() { return null; };

  /**
   * The propagation hook is used to pass the current
   * {@code Span} context to outgoing requests.
   * @return the hook function, default is null
   */
  default TracePropagator propagator() { return null; };
}
