package ch.veltavan.ivy.bpm.engine.restricted.background;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.bpm.engine.internal.background.wrapper.ExecuteBackgroundOperationAsSessionUserWrapper;

/**
 * Chain-of-responsibility (COR) implementation for wrapping a {@link IBackgroundOperation}
 *
 * @param <R> the result type of a {@link IBackgroundOperation}
 */
public class BackgroundOperationWrapperBuilder<R> {

  /**
   * Null for the root builder, which ends the chain.
   */
  private final BackgroundOperationWrapperBuilder<R> parent;

  public BackgroundOperationWrapperBuilder() {
    this.parent = null;
  }

  protected BackgroundOperationWrapperBuilder(BackgroundOperationWrapperBuilder<R> parent) {
    this.parent = parent;
  }

  /**
   * Wraps the {@link IBackgroundOperation} with a {@link ExecuteBackgroundOperationAsSessionUserWrapper} which executes the
   * background operation as the session user
   *
   * @return new wrapper factory
   */
  public BackgroundOperationWrapperBuilder<R> withExecuteAsSessionUser() {
    // Returns a new builder and leaves this one unchanged. Wrappers added later end up innermost
    // around the operation.
    return new ExecuteAsSessionUserWrapperFactory(this);
  }

  /**
   * Wraps the {@link IBackgroundOperation} using this configured wrapper-factory
   *
   * @param operationToWrap the operation to wrap
   * @return wrapped operation
   */
  public IBackgroundOperation<R> wrap(IBackgroundOperation<R> operationToWrap) {
    // Walks back towards the root. With builders root→A→B, B wraps first and A wraps that, giving
    // A(B(op)).
    if (parent != null) {
      return parent.wrap(operationToWrap);
    }
    return operationToWrap;
  }

  private final class ExecuteAsSessionUserWrapperFactory extends BackgroundOperationWrapperBuilder<R> {

    public ExecuteAsSessionUserWrapperFactory(BackgroundOperationWrapperBuilder<R> parent) {
      super(parent);
    }

    @Override
    public IBackgroundOperation<R> wrap(IBackgroundOperation<R> operationToWrap) {
      ExecuteBackgroundOperationAsSessionUserWrapper<R> wrapper = new ExecuteBackgroundOperationAsSessionUserWrapper<>(operationToWrap);
      // The wrapper is created with new, so its injected members stay unset without this call.
      DiCore.getGlobalInjector().injectMembers(wrapper);
      return super.wrap(wrapper);
    }

  }

}
