/*
 * Binds IFileAccess to TstFileAccess, taking precedence over the @ProvidedBy default in injectors
 * that install this module.
 */
package ch.veltavan.ivy.config.restricted;

import ch.veltavan.ivy.config.IFileAccess;

import com.google.inject.AbstractModule;

public class TstFileAccessModule extends AbstractModule {
	@Override
	protected void configure() {
		bind(IFileAccess.class).to(TstFileAccess.class);
	}
}
