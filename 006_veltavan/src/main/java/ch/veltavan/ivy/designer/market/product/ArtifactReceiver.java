/*
 * Gathers what installing a product needs from the URI of its product.json: the file name, the URI
 * of a logo.png in the same directory, and the JSON text with includes expanded. Sibling resources
 * resolve against the product.json URI with its file name stripped.
 */
package ch.veltavan.ivy.designer.market.product;

import ch.veltavan.api.API;
import ch.veltavan.ivy.market.installer.BaseUriResolver;
import ch.veltavan.ivy.market.installer.UriResolver;

import java.io.File;
import java.net.URI;

import org.apache.commons.lang3.Strings;

public class ArtifactReceiver {

  private final URI productJsonUrl;

  public ArtifactReceiver(URI productJsonUrl) {
    API.checkParameterNotNull(productJsonUrl, "productJsonUrl");
    this.productJsonUrl = productJsonUrl;
  }

  public Artifacts get() {
    var filename = filename();
    var logoUrl = resolver().resolve("logo.png");
    var json = ProductJsonDeserializer.json(productJsonUrl, resolver());
    return new Artifacts(filename, logoUrl, json);
  }

  String filename() {
    // The URI string is used as a path only to take its last segment, so a URI ending in
    // /b/product.json gives product.json.
    return new File(productJsonUrl.toString()).getName();
  }

  /**
   * Immutable bundle; modifyJson returns a new instance and leaves this one unchanged.
   */
  public static class Artifacts {
    public final String filename;
    public final URI logoUrl;
    public final String productJsonContent;

    private Artifacts(String filename, URI logoUrl, String productJsonContent) {
      this.filename = filename;
      this.logoUrl = logoUrl;
      this.productJsonContent = productJsonContent;
    }

    public ProductJson product() {
      // The JSON is parsed again on each call, with property substitution applied to the current
      // content.
      return ProductJsonDeserializer.parse(productJsonContent);
    }

    public Artifacts modifyJson(String newJson) {
      return new Artifacts(filename, logoUrl, newJson);
    }
  }

  public UriResolver resolver() {
    // For a URI ending in /b/product.json the base ends in /b/, trailing slash kept.
    var url = Strings.CS.removeEnd(productJsonUrl.toString(), filename());
    return new BaseUriResolver(url);
  }

}
