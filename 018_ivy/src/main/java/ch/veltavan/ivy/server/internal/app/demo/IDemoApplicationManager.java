/*
 * Marker interface that Guice's ImplementedBy binds to DemoApplicationManager by default.
 */
package ch.veltavan.ivy.server.internal.app.demo;

import ch.veltavan.ivy.manager.IManager;

import com.google.inject.ImplementedBy;

@ImplementedBy(DemoApplicationManager.class)
public interface IDemoApplicationManager extends IManager {}
