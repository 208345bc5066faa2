/*
 * Contract for running a Runnable; @ImplementedBy makes Guice use
 * IvyProjectClassLoaderContextExecutor unless another binding is configured.
 */
package ch.veltavan.ivy.rule.engine.internal.context;

import com.google.inject.ImplementedBy;

@ImplementedBy(IvyProjectClassLoaderContextExecutor.class)
public interface IClassLoaderContextExecutor {
    public void execute(Runnable runnable);
}
