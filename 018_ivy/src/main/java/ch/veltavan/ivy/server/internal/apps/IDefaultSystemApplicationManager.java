/*
 * Lifecycle contract whose default Guice binding is DefaultSystemApplicationManager.
 */
package ch.veltavan.ivy.server.internal.apps;

import ch.veltavan.ivy.lifecycle.ILifecycle;

import com.google.inject.ImplementedBy;

@ImplementedBy(DefaultSystemApplicationManager.class)
public interface IDefaultSystemApplicationManager extends ILifecycle
{
}
