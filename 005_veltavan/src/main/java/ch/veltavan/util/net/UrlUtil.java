package ch.veltavan.util.net;

import ch.veltavan.api.API;
import ch.veltavan.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;

public class UrlUtil
{
  private static final Logger LOGGER = Logger.getClassLogger(UrlUtil.class);

  /**
   * @param fileUrl can be the url to a file or the file directly
   * @return read file as string
   * @throws Exception
   */
  public static String getFileFromUrl(String fileUrl) throws Exception
  {
    // The multi-argument URI constructor used by fromString always quotes '%', so already-encoded
    // input would be encoded twice.
    if (fileUrl!=null && fileUrl.contains("%"))
    {
      throw new IllegalArgumentException("URI must not be encoded with % charachters, but was: "+fileUrl);
    }
    return getFileFromUrl(fromString(fileUrl));
  }

  private static URI fromString(String uriString) throws URISyntaxException
  {
      int colon = uriString.indexOf(':');
      // The last '#' starts the fragment, so an earlier '#' stays in the scheme-specific part.
      // With no colon, colon is -1 and the whole text before the fragment becomes the ssp.
      int hash = uriString.lastIndexOf('#');

      boolean noHash = (hash < 0);
      if (noHash)
          hash = uriString.length();

      String scheme;
      String ssp;
      scheme = (colon < 0 ? null : uriString.substring(0, colon));
      ssp = uriString.substring(colon+1,hash);
      String fragment = (noHash ? null : uriString.substring(hash+1));
      if (scheme != null && "file".equals(scheme))
      {
    	  File file = new File(ssp);
    	  // An absolute file path is converted directly. A relative one gets '/' separators and
    	  // loses the "file" scheme unless it starts with '/', giving a relative URI.
    	  if (file.isAbsolute()) {
    		  return file.toURI();
    	  }

    	  if (File.separatorChar != '/') {
    		  ssp = ssp.replace(File.separatorChar, '/');
    	  }
    	  if (!ssp.startsWith("/")) {
    		  scheme = null;
    	  }
      }
      return new URI(scheme, ssp, fragment);
  }

  /**
   * @param uri
   * @return read file as string
   * @throws IOException
   * @throws CertificateException
   */
  public static String getFileFromUrl(URI uri) throws IOException, CertificateException
  {
    API.checkParameterNotNull(uri, "uri");
    if ("file".equalsIgnoreCase(uri.getScheme()))
    {
      // read through File(uri.getPath()) rather than Path.of(uri)
      var file = new File(uri.getPath());
      // Read with the platform default charset, like the remote case below.
      return Files.readString(file.toPath(), Charset.defaultCharset());
    }

    var url = uri.toURL();
    var connection = url.openConnection();
    if (connection instanceof HttpsURLConnection httpsConn)
    {
      // This connection uses the JVM default SSL factory and hostname verifier rather than any set
      // on the connection.
      httpsConn.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
      httpsConn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
    }
    try (InputStream is = connection.getInputStream()) {
      return new String(is.readAllBytes(), Charset.defaultCharset());
    }
    catch (Exception ex)
    {
      LOGGER.error("URL could not be read! {0}", ex, uri);
      // HTTPS SSL failures that carry a message while insecure SSL is off are rethrown as
      // CertificateException wrapping the cause. All others are rethrown unchanged.
      if ("https".equalsIgnoreCase(uri.getScheme()) && (ex instanceof SSLException) && (ex.getMessage() != null) &&
              !SSLUtil.isInsecureSSLenabled())
      {
        LOGGER.info("Hint: Insecure SSL is disabled, you can disable SSL certficate verification! {0}", uri);
        throw new CertificateException("SSL connect exception", ex);
      }
      throw ex;
    }
  }

  /**
   * Check quickly if an resource exists
   * @param url
   * @return true if existing
   */
  public static boolean exists(URL url) {
    if (url == null) {
      return false;
    }
    if ("file".equalsIgnoreCase(url.getProtocol())) {
      try {
        File file = new File(url.toURI());
        return file.exists();
      } catch (Exception ex) {
        LOGGER.warn("Could not check if file exists {0}", ex, url);
        return false;
      }
    }
    // For non-file protocols, the resource counts as existing when its input stream can be
    // opened.
    try (InputStream is = url.openConnection().getInputStream()) {
      return true;
    } catch (IOException e) {
      return false;
    }
  }
}
