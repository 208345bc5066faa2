package ch.veltavan.ivy.lifecycle;

/**
 * Marks a lifecycle component that is started asynchronously and may depend on another {@link ILifecycle}.
 */
public interface IAsyncStarting
{
  /**
   * @return <code>null</code> if there is no dependency or the {@link ILifecycle} class this component
   *         depends on.
   */
  public default Class<? extends ILifecycle> dependsOn()
  {
    // Callers must handle null, which every implementer that doesn't override this returns.
    return null;
  }
}
