/*
 * Wraps a JAX-RS WebTarget for the S3 endpoint together with a bucket name and hands out targets
 * scoped to that bucket. get reads Url, AccessKey, SecretKey and an optional RegionName from the
 * blob storage config and names the bucket after the security context. The Builder only collects
 * values; toS3Client creates a Jersey client that signs every request with AWS Signature Version
 * 4, passing credentials and region as client properties.
 */
package ch.veltavan.ivy.blob.storage.s3;

import ch.veltavan.ivy.blob.storage.spi.BlobStorageContext;
import ch.veltavan.ivy.jersey.client.JerseyClientBuilder;

import com.axonivy.connector.aws.authentication.Aws4AuthenticationFeature;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.WebTarget;

import org.glassfish.jersey.media.multipart.MultiPartFeature;

public class S3Client {

    private final WebTarget webTarget;
    private final String bucket;

    private S3Client(
      WebTarget webTarget,
      String bucket) 
    {
      this.webTarget = webTarget;
      this.bucket = bucket;
    }

    public WebTarget bucket() {
      // JAX-RS WebTarget is immutable, so each call returns a new target and the base target is
      // never changed.
      return webTarget.path(bucket);
    }
    
    public String bucketName() {
        return bucket;
    }
    
    public static Builder create() {
        return new Builder();
    }
    
    public static S3Client get(BlobStorageContext ctx) {
        var url = read(ctx, "Url");
        var accessKey = read(ctx, "AccessKey");
        var secretKey = read(ctx, "SecretKey");
        var regionName = regionName(ctx);
        return create()
            .url(url)
            .accessKey(accessKey)
            .secretKey(secretKey)
            .regionName(regionName)
            .bucket("ivy-" + ctx.securityContext().getName())
            .toS3Client();
    }
    
    static String regionName(BlobStorageContext ctx) {
        // Falls back to the same default region the schema declares.
        return ctx.config().get("RegionName").orElse("us-east-1");
    }
    
    private static String read(BlobStorageContext ctx, String key) {
        // A missing required key fails with its name, e.g. "Url not configured".
        return ctx.config().get(key).orElseThrow(() -> new RuntimeException(key + " not configured"));
    }
    
    public static class Builder {
        private String url;
        private String accessKey;
        private String secretKey;
        private String regionName;
        private String bucket;
        
        public Builder url(String url) {
            this.url = url;
            return this;
        }
        
        public Builder accessKey(String accessKey) {
            this.accessKey = accessKey;
            return this;
        }
        
        public Builder secretKey(String secretKey) {
            this.secretKey = secretKey;
            return this;
        }
        
        public Builder regionName(String regionName) {
            this.regionName = regionName;
            return this;
        }

        public Builder bucket(String bucket) {
            this.bucket = bucket;
            return this;
        }

        public S3Client toS3Client() {
            // The feature reads these properties to sign requests, and serviceName "s3" sets the
            // signing scope.
            Client client = JerseyClientBuilder.create("s3")
                .toClient()
                .register(new Aws4AuthenticationFeature())
                .register(MultiPartFeature.class)
                .property("accessKey", accessKey)
                .property("secretKey", secretKey)
                .property("regionName", regionName)
                .property("serviceName", "s3");
            // The base target is the endpoint root; bucket() appends the bucket name per request.
            var webTarget = client.target(url);
            return new S3Client(webTarget, bucket);
        }
    }

}
