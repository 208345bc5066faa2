/*
 * Ties one span instance to an OTel span and a JFR event. The constructor builds and starts the
 * span, makes it current and begins the event. result or error sets the status and attributes on
 * both. close ends all three and belongs on the thread that opened the span, because the scope is
 * bound to that thread.
 */
package ch.veltavan.ivy.trace.internal.span.op;

import ch.veltavan.ivy.trace.Span;
import ch.veltavan.ivy.trace.SpanInstance;
import ch.veltavan.ivy.trace.SpanResult;
import ch.veltavan.ivy.trace.internal.AbstractTracer;

import io.opentelemetry.api.trace.SpanKind;
import io.opentelemetry.api.trace.StatusCode;
import io.opentelemetry.context.Scope;

/**
 * Implementation of {@link Span} interface for Otel runtime
 */
public class OpSpan<R> implements Span<R> {

  private final io.opentelemetry.api.trace.Span span;
  private final Scope scope;
  private final SpanInstance<R> instance;
  private final JfrSpanEvent event;

  public OpSpan(AbstractTracer.Telemetry telemetry, SpanInstance<R> instance) {
    this.instance = instance;
    var spanBuilder = telemetry.tracer().spanBuilder(instance.name());
    spanBuilder.setSpanKind(toSpanKind(instance.kind()));
    // Runs before startSpan: an inbound span takes the extracted parent, while an outbound span
    // injects the caller's context because this span is not yet current.
    InterSystemTraceContext.propagate(telemetry.propagator(), instance)
      .ifPresent(spanBuilder::setParent);
    instance.attributes().forEach(attribute -> spanBuilder.setAttribute(attribute.name(), attribute.value()));
    this.span = spanBuilder.startSpan();
    // Spans started on this thread before close become children of this one.
    this.scope = span.makeCurrent();
    this.event = new JfrSpanEvent(instance, span);
    this.event.begin();
  }

  private SpanKind toSpanKind(SpanInstance.Kind kind) {
    return switch (kind) {
      case INBOUND -> SpanKind.SERVER;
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

  private void spanResult(SpanResult result) {
    span.setStatus(toStatus(result));
    event.setResult(result);
    result.attributes().forEach(attribute -> span.setAttribute(attribute.name(), attribute.value()));
  };

  private StatusCode toStatus(SpanResult result) {
    if (result.isError()) {
      return StatusCode.ERROR;
    }
    return StatusCode.OK;
  }

  @Override
  public void close() {
    // The scope is closed first to restore the previous current context, then the span ends and
    // the event commits.
    scope.close();
    span.end();
    event.commit();
  }

}
