package ch.veltavan.ivy.config;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.config.internal.FileAccessProvider;

import com.google.inject.ProvidedBy;

import java.nio.file.Path;

/**
 * Provides file and directory access within the running AXON.IVY Engine context.
 */
@ProvidedBy(FileAccessProvider.class)
public interface IFileAccess {
	
	/**
	 * The AXON.IVY installation / variable root directory.
	 * 
	 * @return the absolute root path
	 */
	Path root();
	
	/**
	 * The configuration directory which contains all configuration files.
	 * @return the directory path.
	 */
	Path config();

	Path work();

	/**
	 * Convenient helper method to access this class.
	 * 
	 * @return {@link IFileAccess} object.
	 */
	public static IFileAccess instance() {
		// Resolved through the global injector. Without an explicit binding, Guice falls back to
		// the @ProvidedBy provider.
		return DiCore.getGlobalInjector().getInstance(IFileAccess.class);
	}
}
