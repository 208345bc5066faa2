package ch.veltavan.util.context;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Executes code within several execution contexts at once. The contexts are opened in the order
 * they were added (the first added is the outermost) and closed in reverse order. Contexts may be
 * added and removed at any time, also while code is executed; an execution uses the contexts that
 * were there when it started.
 */
public class ExecutionContextContainer implements IExecutionContext
{
  private final List<IExecutionContext> executionContexts = new CopyOnWriteArrayList<>();

  public void addExecutionContext(IExecutionContext executionContext)
  {
    executionContexts.add(executionContext);
  }

  public void removeExecutionContext(IExecutionContext executionContext)
  {
    executionContexts.remove(executionContext);
  }

  @Override
  public <T> T callInContext(Callable<T> callable) throws Exception
  {
    Callable<T> nested = callable;
    List<IExecutionContext> contexts = List.copyOf(executionContexts);
    for (int pos = contexts.size() - 1; pos >= 0; pos--)
    {
      IExecutionContext context = contexts.get(pos);
      Callable<T> inner = nested;
      nested = () -> context.callInContext(inner);
    }
    return nested.call();
  }
}
