package ch.veltavan.util.context;

/**
 * Null-object context that runs the wrapped code with nothing set up or torn down.
 */
public final class EmptyExecutionContext extends AbstractExecutionContext
{
  @Override
  protected void pushContext()
  {
    // nothing to do
  }

  @Override
  protected void popContext()
  {
    // nothing to do
  }
}
