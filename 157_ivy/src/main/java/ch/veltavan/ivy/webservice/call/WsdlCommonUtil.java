package ch.veltavan.ivy.webservice.call;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

/**
 * Locates and reads a WSDL and the schemas it imports.
 */
public class WsdlCommonUtil {

  private WsdlCommonUtil() {
  }

  /**
   * @param wsdlUrl a URL, or a file path that is no valid URI (e.g. a Windows path with
   *          backslashes)
   */
  public static URI getWsdlUri(String wsdlUrl) {
    try {
      URI uri = URI.create(wsdlUrl);
      if (uri.getScheme() != null && uri.getScheme().length() > 1) {
        return uri;
      }
    } catch (IllegalArgumentException ex) {
      // no URI: a file path
    }
    return new File(wsdlUrl).toURI();
  }

  public static String readWsdl(URI wsdlUri) throws IOException {
    try (InputStream in = wsdlUri.toURL().openStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  /**
   * @param schemaLocation the location an import or include names, relative to the WSDL or absolute
   */
  public static String readImportedXsd(URI wsdlUri, String schemaLocation) {
    try {
      return readWsdl(wsdlUri.resolve(schemaLocation));
    } catch (IOException ex) {
      throw new UncheckedIOException("Failed to read schema " + schemaLocation + " imported by " + wsdlUri, ex);
    }
  }

  /**
   * @return the target namespace of the WSDL, or the WSDL URL if the WSDL declares none
   */
  public static String getProposedNamespace(String wsdlXml, String wsdlUrl) throws Exception {
    Element definitions = NamespaceCollector.parse(wsdlXml).getDocumentElement();
    String targetNamespace = definitions.getAttribute("targetNamespace");
    if (StringUtils.isNotBlank(targetNamespace)) {
      return targetNamespace;
    }
    return wsdlUrl;
  }
}
