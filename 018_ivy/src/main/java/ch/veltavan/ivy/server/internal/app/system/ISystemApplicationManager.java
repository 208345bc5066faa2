/*
 * Lifecycle type for the system application manager. Guice binds it to SystemApplicationManager by
 * default.
 */
package ch.veltavan.ivy.server.internal.app.system;

import ch.veltavan.ivy.lifecycle.ILifecycle;

import com.google.inject.ImplementedBy;

@ImplementedBy(SystemApplicationManager.class)
public interface ISystemApplicationManager extends ILifecycle
{
}
