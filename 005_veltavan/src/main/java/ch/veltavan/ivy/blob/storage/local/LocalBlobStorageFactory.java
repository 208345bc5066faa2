/*
 * Creates a LocalBlobStorage from a storage context. The UseLegacyPath config entry is true only
 * when it equals "true" ignoring case, and it defaults to false when absent. It chooses both the
 * path format and the root directory.
 */
package ch.veltavan.ivy.blob.storage.local;

import ch.veltavan.ivy.blob.storage.spi.BlobStorage;
import ch.veltavan.ivy.blob.storage.spi.BlobStorageContext;
import ch.veltavan.ivy.blob.storage.spi.BlobStorageFactory;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;

import java.nio.file.Path;

public class LocalBlobStorageFactory implements BlobStorageFactory {

  public static String ID = "local";

  @Override
  public String id() {
    return ID;
  }

  @Override
  public BlobStorage create(BlobStorageContext context) {
    var value = context.config().get("UseLegacyPath").orElse("false");
    var useLegacyPath = "true".equalsIgnoreCase(value);
    var root = root(context, useLegacyPath);
    return new LocalBlobStorage(root, useLegacyPath);
  }

  private Path root(BlobStorageContext context, boolean useLegacyPath) {
    if (useLegacyPath) {
      return context.app().paths().files();
    }
    // Without legacy paths, blobs go into a documents folder under the security context's data
    // directory, so that context must be an ISecurityContextInternal.
    return ((ISecurityContextInternal)context.securityContext()).dataDir().resolve("documents");
  }

}
