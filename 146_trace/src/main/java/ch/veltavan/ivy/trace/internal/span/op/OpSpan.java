/*
 * Live span that drives an OpenTelemetry span and a JFR event together. The constructor starts
 * both and makes the span current. result or error sets the status and adds result attributes to
 * both. close must follow to end the scope, the span and the event.
 */
package ch.veltavan.ivy.trace.internal.span.op;

import ch.veltavan.ivy.trace.Span;
import ch.veltavan.ivy.trace.SpanInstance;
import ch.veltavan.ivy.trace.SpanResult;

import io.opentelemetry.api.trace.SpanBuilder;
import io.opentelemetry.api.trace.SpanKind;
import io.opentelemetry.api.trace.StatusCode;
import io.opentelemetry.api.trace.Tracer;
import io.opentelemetry.context.Scope;

public class OpSpan<R> implements Span<R> {

  private final io.opentelemetry.api.trace.Span span;
  private final Scope scope;
  private final SpanInstance<R> instance;
  private final JfrSpanEvent event;

  public OpSpan(Tracer tracer, SpanInstance<R> instance) {
    this.instance = instance;
    SpanBuilder spanBuilder = tracer.spanBuilder(instance.name());
    spanBuilder.setSpanKind(toSpanKind(instance.kind()));
    instance.attributes().forEach(attribute -> spanBuilder.setAttribute(attribute.name(), attribute.value()));
    span = spanBuilder.startSpan();
    // Makes this span the current context, so spans started on the same thread until close become
    // its children.
    scope = span.makeCurrent();

    event = new JfrSpanEvent(instance, span);
    event.begin();
  }

  private SpanKind toSpanKind(SpanInstance.Kind kind) {
    return switch(kind) {
        case INBOUND -> SpanKind.SERVER;
        // OUTBOUND maps to CLIENT and INBOUND to SERVER, matching how OpenTelemetry names incoming
        // and outgoing calls.
        case OUTBOUND -> SpanKind.CLIENT;
        case INTERNAL -> SpanKind.INTERNAL;
    };
  }

  @Override
  public void result(R result) {
    var res = instance.result(result);
    spanResult(res);
  }

  @Override
  public void error(Throwable ex) {
    spanResult(SpanResult.error(ex));
  }

  /**
   * Any result that reports an error gives StatusCode.ERROR, otherwise OK; the same attributes
   * also go to the JFR event.
   */
  private void spanResult(SpanResult result) {
    span.setStatus(toStatus(result));
    event.setResult(result);
    result.attributes().forEach(attribute -> span.setAttribute(attribute.name(), attribute.value()));
  }

  private StatusCode toStatus(SpanResult result) {
    if (result.isError()) {
      return StatusCode.ERROR;
    }
    return StatusCode.OK;
  }

  @Override
  public void close() {
    // The scope is closed first to restore the previous context, then the span ends. Committing
    // the event last lets its duration cover the whole span.
    scope.close();
    span.end();
    event.commit();
  }

}
