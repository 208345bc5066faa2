package ch.veltavan.ivy.trace;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to construct a default result of a {@link SpanInstance}
 */
public class SpanResult
{
  private final boolean error;
  private final List<Attribute> attributes;

  /**
   * The list is kept as passed. The factories pass List.of, which cannot be modified and throws on
   * a null array or a null attribute.
   */
  private SpanResult(boolean error, List<Attribute> attributes)
  {
    this.error = error;
    this.attributes = attributes;
  }

  /**
   * A successful result
   */
  public static SpanResult ok(Attribute... attributes)
  {
    return new SpanResult(false, List.of(attributes));
  }

  /**
   * A result with an error.
   */
  public static SpanResult error(Attribute... attributes)
  {
    return new SpanResult(true, List.of(attributes));
  }

  /**
   * A result with an error.
   * @param ex the error that the error result is presenting
   */
  public static SpanResult error(Throwable ex, Attribute... attributes)
  {
    // The attributes are copied because List.of cannot be modified. The error class and message
    // come after the caller's attributes, and a null message is stored as "null". A null throwable
    // throws here.
    var attrs = new ArrayList<>(List.of(attributes));
    attrs.add(Attribute.attribute(Attribute.Error.CLASS, ex.getClass().getName()));
    attrs.add(Attribute.attribute(Attribute.Error.MESSAGE, ex.getMessage()));
    return error(attrs.toArray(Attribute[]::new));
  }

  /**
   * @return <code>true</code> if result is invalid because an error occured
   */
  public boolean isError()
  {
    return this.error;
  }

  /**
   * @return the information about the result. OpenTelemetry convention is, that it starts with the resource which
   *         is the result of the service e.g. http.status.code, http.response, http.header.Content-Length for REST services.
   */
  public List<Attribute> attributes()
  {
    return this.attributes;
  }

}
