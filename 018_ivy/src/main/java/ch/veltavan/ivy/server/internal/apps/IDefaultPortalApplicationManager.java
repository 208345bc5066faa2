/*
 * Lifecycle contract whose default Guice binding is DefaultPortalApplicationManager.
 */
package ch.veltavan.ivy.server.internal.apps;

import ch.veltavan.ivy.lifecycle.ILifecycle;

import com.google.inject.ImplementedBy;

@ImplementedBy(DefaultPortalApplicationManager.class)
public interface IDefaultPortalApplicationManager extends ILifecycle
{
}
