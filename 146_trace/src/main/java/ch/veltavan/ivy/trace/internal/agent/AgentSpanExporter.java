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
 * Exporter embedded in the OpenTelemetry instrumentation Java Agent. The agent's classes are loaded by a
 * different classloader than the engine's, so the Axon Ivy <code>Tracer</code> cannot be referenced here directly.
 * The exporter registers itself in the system properties and exchanges spans as simple object arrays, which the
 * engine side decodes again into its own span representation.
 */
class AgentSpanExporter implements SpanExporter {

  private static AgentSpanExporter INSTANCE = new AgentSpanExporter();
  private Consumer<Collection<Object[]>> listener;

  private AgentSpanExporter() {
    // computeIfAbsent keeps the first exporter registered under this class name, so a copy of this
    // class from another classloader finds the agent's instance rather than registering its own.
    System.getProperties().computeIfAbsent(AgentSpanExporter.class.getName(), system -> {
      return this;
    });
  }

  static AgentSpanExporter instance() {
    return INSTANCE;
  }

  @SuppressWarnings("unchecked")
  static void setListener(Consumer<Collection<TraceSpanData>> newListener) {
    try {
      // The registered object may come from the agent's classloader, so it cannot be cast to this
      // class; its method is looked up on its runtime class by reflection.
      var agentExporter = System.getProperties().get(AgentSpanExporter.class.getName());
      Method setListener = agentExporter.getClass().getDeclaredMethod("setListenerInternal", Consumer.class);
      setListener.setAccessible(true);
      // Only JDK types such as Consumer and Object[] cross the classloader boundary, so the engine
      // listener is wrapped to decode the arrays on its own side.
      setListener.invoke(agentExporter, AgentSpanExporter.toInternalListener(newListener));
    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
      throw new RuntimeException("Cannot install listener on " + AgentSpanExporter.class, ex);
    }
  }

  private static Consumer<Collection<Object[]>> toInternalListener(Consumer<Collection<TraceSpanData>> newListener) {
    // the agent side only passes plain object arrays, decode them into engine span data
    return data -> newListener.accept(SpanDataEncoderDecoder.decode(data));
  }

  @SuppressWarnings("unused") //invoked via reflection
  void setListenerInternal(Consumer<Collection<Object[]>> listener) {
    this.listener = listener;
  }

  @Override
  public CompletableResultCode export(Collection<SpanData> spans) {
    // Spans ended before a listener is installed are dropped but still reported as exported
    // successfully.
    if (listener != null) {
      listener.accept(SpanDataEncoderDecoder.encode(spans));
    }
    return CompletableResultCode.ofSuccess();
  }

  @Override
  public CompletableResultCode flush() {
    return CompletableResultCode.ofSuccess();
  }

  @Override
  public CompletableResultCode shutdown() {
    return CompletableResultCode.ofSuccess();
  }

}
