/*
 * Registers this storage under the id "s3" and builds an S3BlobStorage per context, combining the
 * configured S3Client with a local cache folder "documents" under the security context's data
 * directory.
 */
package ch.veltavan.ivy.blob.storage.s3;

import ch.veltavan.ivy.blob.storage.spi.BlobStorage;
import ch.veltavan.ivy.blob.storage.spi.BlobStorageContext;
import ch.veltavan.ivy.blob.storage.spi.BlobStorageFactory;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;

public class S3BlobStorageFactory implements BlobStorageFactory {

    @Override
    public String id() {
        return "s3";
    }
    
    @Override
    public BlobStorage create(BlobStorageContext ctx) {
        var s3Client = S3Client.get(ctx);
        // The cast assumes the context's security context implements ISecurityContextInternal;
        // otherwise a ClassCastException is thrown.
        var tmpRoot = ((ISecurityContextInternal)ctx.securityContext()).dataDir().resolve("documents");
        return new S3BlobStorage(s3Client, tmpRoot);
    }
}
