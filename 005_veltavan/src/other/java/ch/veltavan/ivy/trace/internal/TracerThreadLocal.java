/*
 * Bridges OpenTelemetry's current span to the engine's thread-local registry, so the active span
 * can be saved as a memento and restored later. set makes the span current and also puts a marker
 * in the context that holds both scopes it opened; reset looks that marker up in the current
 * context and closes both, so each set must be undone by reset on the same thread. get and
 * saveToMemento just read Span.current().
 */
package ch.veltavan.ivy.trace.internal;

import ch.veltavan.util.threadcontext.IIvyThreadLocal;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import io.opentelemetry.api.trace.Span;
import io.opentelemetry.context.Context;
import io.opentelemetry.context.ContextKey;
import io.opentelemetry.context.ImplicitContextKeyed;
import io.opentelemetry.context.Scope;

class TracerThreadLocal implements IIvyThreadLocal<Span>
{
  private static final TracerThreadLocal INSTANCE = new TracerThreadLocal();

  private TracerThreadLocal()
  {  }
  
  static void register()
  {
    IvyThreadContext.registerThreadLocal(INSTANCE);
  }
  
  @Override
  public Span set(Span value)
  {
    Span oldSpan = get();
    // The invalid span opens no scope, so restoring it leaves the context unchanged.
    if (value != Span.getInvalid())
    {
      var scope = value.makeCurrent();
      var spanScope = new SpanScope(scope);
      // The marker is made current on top of the span's scope, so SpanScope.current() sees it only
      // while both scopes are open.
      spanScope.ownScope = spanScope.makeCurrent();
    }
    return oldSpan;
  }

  @Override
  public void formatValue(StringBuilder builder, boolean isSessionThread)
  {
    // not relevant (no logging)
  }

  @Override
  public Span get()
  {
    return Span.current();
  }

  @Override
  public void formatValueFromMemento(StringBuilder builder, boolean isSessionThread, Object memento)
  {
    // not relevant (no logging)
  }

  @Override
  public boolean isContextLoggingEnabled()
  {
    return false;
  }

  @Override
  public Span reset()
  {
    var oldSpan = get();
    // Null when no marker from set is in the current context, in which case nothing is closed.
    var scope = SpanScope.current();
    if (scope != null)
    {
      scope.close();
    }
    return oldSpan;
  }
  
  @Override
  public void remove()
  {
    // not relevant (scope was released in reset)
  }
  
  @Override
  public String getName()
  {
    return "tracer";
  }

  @Override
  public Object saveToMemento()
  {
    return get();
  }

  @Override
  public void restoreFromMemento(Object memento)
  {
    set(getFromMemento(memento));
  }

  @Override
  public void dumpMemento(StringBuilder builder, Object memento)
  {
    // not relevant (no logging)
  }

  @Override
  public Span getFromMemento(Object memento)
  {
    return (Span) memento;
  }
  
  private static final class SpanScope implements ImplicitContextKeyed
  {

    private static final ContextKey<SpanScope> KEY = ContextKey.named("ivy-trace-span-scope-key");
    private final Scope scope;
    private Scope ownScope;

    private SpanScope(Scope scope)
    {
      this.scope = scope;
    }

    private static SpanScope current()
    {
      return Context.current().get(KEY);
    }

    private void close()
    {
      // Closes the marker's scope before the span's scope, the reverse of the order in which set
      // opened them.
      ownScope.close();
      scope.close();
    }

    @Override
    public Context storeInContext(Context context)
    {
      return context.with(KEY, this);
    }
  }
}
