package ch.veltavan.ivy.blob.storage.spi;

import ch.veltavan.api.Experimental;
import ch.veltavan.api.extension.ExtensionAPI;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.security.ISecurityContext;

/**
 * Context data for implementors of a {@link BlobStorage}.
 * <p>
 * Implementors should avoid user specific code, prefer writing locators for
 * their own kind of business.
 */
@Experimental
@ExtensionAPI
public record BlobStorageContext(ISecurityContext securityContext, Application app, BlobStorageConfig config) {
}
