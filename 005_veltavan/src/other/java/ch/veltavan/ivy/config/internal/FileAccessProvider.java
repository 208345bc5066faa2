/*
 * Supplies EngineFileAccess as the class the DI singleton provider base creates for IFileAccess.
 */
package ch.veltavan.ivy.config.internal;

import ch.veltavan.di.restricted.AbstractDiBasedSingletonProvider;
import ch.veltavan.ivy.config.IFileAccess;

import jakarta.inject.Singleton;

@Singleton
public class FileAccessProvider extends AbstractDiBasedSingletonProvider<IFileAccess> {

	@Override
	public Class<? extends IFileAccess> getImplementedBy() {
		return EngineFileAccess.class;
	}
}
