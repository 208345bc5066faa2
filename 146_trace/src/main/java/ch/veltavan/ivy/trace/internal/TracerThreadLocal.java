/*
 * Adapts the OpenTelemetry current span to the IvyThreadContext thread-local protocol, so the span
 * can be saved as a memento and restored later. set makes a valid span current and also stores a
 * SpanScope in the context that holds both opened scopes. reset finds that SpanScope in the
 * current context and closes both, so each set of a valid span needs a matching reset on the same
 * thread. The logging and formatting hooks do nothing.
 */
package ch.veltavan.ivy.trace.internal;

import ch.veltavan.util.threadcontext.IIvyThreadLocal;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import io.opentelemetry.api.trace.Span;
import io.opentelemetry.context.Context;
import io.opentelemetry.context.ContextKey;
import io.opentelemetry.context.ImplicitContextKeyed;
import io.opentelemetry.context.Scope;

class TracerThreadLocal
        implements
        IIvyThreadLocal<io.opentelemetry.api.trace.Span> {

  private static final TracerThreadLocal INSTANCE = new TracerThreadLocal();

  private TracerThreadLocal() {}

  static void register() {
    IvyThreadContext.registerThreadLocal(INSTANCE);
  }

  @Override
  public io.opentelemetry.api.trace.Span set(io.opentelemetry.api.trace.Span value) {
    var old = get();
    // The invalid span is not made current, so restoring a memento taken with no active span
    // leaves the context as it is.
    if (value != Span.getInvalid()) {
      Scope scope = value.makeCurrent();
      var spanScope = new SpanScope(scope);
      // The SpanScope is stored in a context that already holds the span, so its own scope is the
      // inner one and close shuts it first.
      spanScope.ownScope = spanScope.makeCurrent();
    }
    return old;
  }

  @Override
  public io.opentelemetry.api.trace.Span get() {
    return io.opentelemetry.api.trace.Span.current();
  }

  @Override
  public boolean isContextLoggingEnabled() {
    return false;
  }

  @Override
  public void formatValue(StringBuilder builder, boolean formatForLogger) {}

  @Override
  public io.opentelemetry.api.trace.Span reset() {
    var old = get();
    SpanScope scope = SpanScope.current();
    // Null when no set of a valid span is active in the current context; then nothing is closed.
    if (scope != null) {
      scope.close();
    }
    return old;
  }

  @Override
  public void remove() {}

  @Override
  public String getName() {
    return "tracer";
  }

  @Override
  public Object saveToMemento() {
    return this.get();
  }

  @Override
  public void restoreFromMemento(Object memento) {
    this.set(getFromMemento(memento));
  }

  @Override
  public void dumpMemento(StringBuilder builder, Object memento) {}

  @Override
  public io.opentelemetry.api.trace.Span getFromMemento(Object memento) {
    return (io.opentelemetry.api.trace.Span) memento;
  }

  @Override
  public void formatValueFromMemento(StringBuilder builder, boolean formatForLogger, Object memento) {}

  private static final class SpanScope implements ImplicitContextKeyed {

    private static final ContextKey<SpanScope> KEY = ContextKey.named("ivy-trace-span-scope-key");

    private final Scope scope;
    private Scope ownScope;

    private SpanScope(Scope scope) {
      this.scope = scope;
    }

    private static SpanScope current() {
      return Context.current().get(KEY);
    }

    private void close() {
      ownScope.close();
      scope.close();
    }

    @Override
    public Context storeInContext(Context context) {
      return context.with(KEY, this);
    }

  }

}
