/*
 * Span exporter fed by the agent's tracer provider that passes spans on to a listener set by the
 * engine. The singleton registers itself in the system properties under its class name, and
 * setListener fetches that object and calls setListenerInternal by reflection. Spans cross as
 * collections of Object arrays encoded by SpanDataEncoderDecoder and are decoded back to
 * TraceSpanData before the caller's listener runs.
 */
package ch.veltavan.ivy.trace.internal.agent;

import ch.veltavan.ivy.trace.internal.TraceSpanData;

import io.opentelemetry.sdk.common.CompletableResultCode;
import io.opentelemetry.sdk.trace.data.SpanData;
import io.opentelemetry.sdk.trace.export.SpanExporter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.function.Consumer;

/**
 * Exports spans that the Otel Instrumentation Agent is sending to the listener
 * installed with {@link #setListener(Consumer)}.
 */
class AgentSpanExporter implements SpanExporter
{
  private static AgentSpanExporter INSTANCE = new AgentSpanExporter();
  private Consumer<Collection<Object[]>> listener;

  private AgentSpanExporter()
  {
    // registers the instance so that setListener can look it up by reflection
    var exporter = System.getProperties();
    // computeIfAbsent keeps the first registered object, so a later instance never replaces it.
    exporter.computeIfAbsent(AgentSpanExporter.class.getName(), o -> this);
  }

  static AgentSpanExporter instance()
  {
    return INSTANCE;
  }

  static void setListener(Consumer<Collection<TraceSpanData>> listener)
  {
    try
    {
      // If nothing has registered yet, this is null and getClass throws a NullPointerException,
      // which is not caught here.
      Object exporter = System.getProperties().get(AgentSpanExporter.class.getName());
      Method method = exporter.getClass().getDeclaredMethod("setListenerInternal", Consumer.class);
      method.setAccessible(true);
      // Replaces any earlier listener.
      method.invoke(exporter, toInternalListener(listener));
    }
    catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex)
    {
      throw new RuntimeException("Cannot install listener on " + AgentSpanExporter.class, ex);
    }
  }

  private static Consumer<Collection<Object[]>> toInternalListener(Consumer<Collection<TraceSpanData>> listener)
  {
    return data -> listener.accept(SpanDataEncoderDecoder.decode(data));
  }

  @SuppressWarnings("unused") // reflectively accessed
  void setListenerInternal(Consumer<Collection<Object[]>> listener)
  {
    this.listener = listener;
  }

  @Override
  public CompletableResultCode export(Collection<SpanData> spans)
  {
    // Before a listener is set, spans are dropped and success is still reported.
    if (listener != null)
    {
      listener.accept(SpanDataEncoderDecoder.encode(spans));
    }
    return CompletableResultCode.ofSuccess();
  }

  @Override
  public CompletableResultCode flush()
  {
    return CompletableResultCode.ofSuccess();
  }

  @Override
  public CompletableResultCode shutdown()
  {
    return CompletableResultCode.ofSuccess();
  }

}
