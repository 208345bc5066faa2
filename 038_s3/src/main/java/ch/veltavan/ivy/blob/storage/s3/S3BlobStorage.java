/*
 * Stores each blob as an object in one S3 bucket, with the blob id's path as the object key, using
 * a JAX-RS client from S3Client. read streams the remote object, while readAsPath downloads it
 * once into a local file under tmpRoot and reuses that file afterwards. write buffers the whole
 * input, PUTs it, and on a 404 creates the bucket and repeats the PUT. move is a server-side copy
 * followed by delete. Each successful write, move and delete removes the matching local file, so
 * the next readAsPath fetches the content again.
 */
package ch.veltavan.ivy.blob.storage.s3;

import ch.veltavan.ivy.blob.storage.spi.BlobId;
import ch.veltavan.ivy.blob.storage.spi.BlobStorage;
import ch.veltavan.ivy.blob.storage.spi.PathResult;
import ch.veltavan.ivy.blob.storage.spi.WriteResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class S3BlobStorage implements BlobStorage {
    
    private final S3Client client;
    /**
     * Root of the local file cache; a blob's copy lives at tmpRoot.resolve(id.path()), and
     * PathResult receives the root as well.
     */
    private final Path tmpRoot;
    
    S3BlobStorage(S3Client client, Path tmpRoot) {
        this.client = client;
        this.tmpRoot = tmpRoot;
    }

    @Override
    public InputStream read(BlobId id) {
        // Any status other than exactly 200 counts as a failure, including other 2xx codes.
        Response response = toRequest(id).get();
        if (response.getStatus() == Response.Status.OK.getStatusCode()) {
            // the response stays open while the caller reads the stream
            return response.readEntity(InputStream.class);
        }
        try {
            // The error body becomes the exception message, and finally closes the response
            // because no stream is handed out on this path.
            throw new RuntimeException(response.readEntity(String.class));
        } finally {
            response.close();
        }
    }
    
    @Override
    public PathResult readAsPath(BlobId id) {
        var path = toTmpFile(id);
        // A cached file is returned without checking the remote object. It stays current only
        // because write, move and delete clear it.
        if (Files.exists(path)) {
            return toPathResult(path);
        }
        // read throws before any file is created when the GET fails, so a failed download leaves
        // nothing on disk.
        try (var in = read(id)) {
            // Ids whose path has several segments need their parent folders created under tmpRoot
            // first.
            Files.createDirectories(path.getParent());
            try (OutputStream out = Files.newOutputStream(path)) {
                in.transferTo(out);
            } catch (IOException | RuntimeException ex) {
                // Removing the partial file keeps the exists check above from later serving a
                // truncated copy as if it were complete.
                Files.deleteIfExists(path);
                throw ex;
            }
            return toPathResult(path);
        }
        catch (IOException ex) {
            // Covers IOExceptions from the remote stream, directory creation and the file write
            // alike.
            throw new RuntimeException("Could not load document", ex);
        }
    }

    private PathResult toPathResult(Path path) {
        return new PathResult(tmpRoot, path);
    }
    
    private Path toTmpFile(BlobId id) {
        return tmpRoot.resolve(id.path());
    }

    @Override
    public WriteResult write(BlobId id, InputStream in) {
        try {
            // The whole content is held in memory so it can be sent twice if needed; its length is
            // the reported size, e.g. a 1024-byte stream gives WriteResult.of(1024).
            byte[] bytes = in.readAllBytes();
            Entity<byte[]> contentEntity = Entity.entity(bytes, MediaType.APPLICATION_OCTET_STREAM);
            try (Response response = toRequest(id).put(contentEntity)) {
              // A 404 is treated as a missing bucket: createBucket creates it and resends the same
              // buffered entity, and the cache is cleared only after that succeeds.
              if (response.getStatus() == 404) {
                  var result = createBucket(id, bytes, contentEntity);
                  cleanTmp(id);
                  return result;
              }
              // Other non-200 statuses throw with the response body and leave the local copy in
              // place.
              if (response.getStatus() != Response.Status.OK.getStatusCode()) {
                  throw new RuntimeException(response.readEntity(String.class));
              }
              cleanTmp(id);
              return WriteResult.of(bytes.length);
            }
        }
        catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void move(BlobId from, BlobId to) {
        // Copy runs first so the source still exists if it fails; the target's stale local copy is
        // dropped, and delete clears the source's local copy.
        copy(from, to);
        cleanTmp(to);
        delete(from);
    }

    private void copy(BlobId from, BlobId to) {
      // S3 server-side copy: an empty PUT to the target key with x-amz-copy-source naming bucket
      // and source key, and the COPY directive keeping the source's metadata.
      try (Response createBlobResponse = toRequest(to)
        .header("x-amz-copy-source", "/" + client.bucketName() + "/" + from.path())
        .header("x-amz-metadata-directive", "COPY")
        .put(Entity.text(""))
        ) 
      {
        if (createBlobResponse.getStatus() == Response.Status.OK.getStatusCode()) {
          return;
        }
        throw new RuntimeException(createBlobResponse.readEntity(String.class));
      }
    }

    private WriteResult createBucket(BlobId id, byte[] bytes, Entity<byte[]> contentEntity) {
        // An empty PUT on the bucket URL creates the bucket; only the status of the object PUT
        // that follows decides the result.
        try (Response responseCreateBucket = client.bucket().request().put(Entity.text(""))) {
            try (Response responseWriteObject = toRequest(id).put(contentEntity)) {
                if (responseWriteObject.getStatus() == Response.Status.OK.getStatusCode()) {
                    return WriteResult.of(bytes.length);
                }
                throw new RuntimeException(responseWriteObject.readEntity(String.class));
            }
        }
    }

    @Override
    public void delete(BlobId id) {
        try (Response response = toRequest(id).delete()) {
            // Any 2xx status is accepted here, since S3 answers a successful DELETE with 204
            // rather than 200.
            if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
                throw new RuntimeException(response.readEntity(String.class));
            }
            cleanTmp(id);
        }
    }

    private Invocation.Builder toRequest(BlobId id) {
        // The object URL is the configured base URL, then the bucket name, then the blob id's
        // path.
        return client.bucket().path(id.path()).request();
    }
    
    private void cleanTmp(BlobId id) {
        var path = toTmpFile(id);
        // No local copy is fine; if deletion fails the caller gets a RuntimeException even though
        // the remote change has already happened.
        if (Files.exists(path)) {
            try {
                Files.delete(path);
            } catch (IOException ex) {
                throw new RuntimeException("Could not delete tmp storage " + path, ex);
            }
        }
    }
}
