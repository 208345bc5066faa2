/*
 * Base for DI singleton providers whose provided type must be an IManager.
 */
package ch.veltavan.ivy.manager.restricted;

import ch.veltavan.di.restricted.AbstractDiBasedSingletonProvider;
import ch.veltavan.ivy.manager.IManager;

public abstract class AbstractManagerProvider<T extends IManager> extends AbstractDiBasedSingletonProvider<T> {}
