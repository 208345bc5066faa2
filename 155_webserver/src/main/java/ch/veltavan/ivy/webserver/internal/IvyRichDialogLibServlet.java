/*
 * Serves rich dialog client library files, choosing a pre-compressed variant that the client
 * accepts. The request path has known prefix elements and an optional extensions/<id>/ segment
 * removed, and the accepted encodings are read from the request headers. Each encoding is then
 * tried in preference order by asking IvyUlcLibraries for the name plus that encoding's file
 * suffix. The first stream found is copied to the response with a content encoding and a
 * far-future Expires header, and if none is found a not-found request exception is raised.
 */
package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.RequestPrefixPath;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.ulc.IvyUlcLibraries;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.EnumSet;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.connector.ClientAbortException;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

@SuppressWarnings("serial")
public class IvyRichDialogLibServlet extends AbstractServlet {
  private static final long serialVersionUID = 442296740666962385L;
  /**
   * Twelve months of thirty days: 1000 × 60 × 60 × 24 × 30 × 12 = 31,104,000,000 ms, which is 360
   * days, added to the current time for the Expires header.
   */
  private static final long ONE_YEAR = 1000L * 60L * 60L * 24L * 30L * 12L;


  private static final String ACCEPT_ENCODING = "accept-encoding";
  private static final String JAR_MIME_TYPE = "application/x-java-archive";
  private static final String CONTENT_ENCODING = "content-encoding";


  /**
   * Pairs an HTTP content-encoding token with the suffix of the stored file that holds that form
   * of the library; NONE has no token and an empty suffix, so it maps to the plain file.
   */
  private static enum LibraryEncoding {
    PACK200("pack200-gzip", ".pack.gz"), GZIP("gzip", ".gz"), NONE(null, "");

    private String fileExtension;
    private String encoding;

    LibraryEncoding(String encoding, String fileExtension) {
      if (encoding != null) {
        this.encoding = encoding.toLowerCase();
      } else {
        this.encoding = null;
      }
      this.fileExtension = fileExtension;
    }

    /**
     * Serving order: pack200, then gzip, then the plain file. NONE is last and is always in the
     * accepted set, so the uncompressed file is the final candidate.
     */
    public static LibraryEncoding[] valuesOrderByPreference() {
      return new LibraryEncoding[] {PACK200, GZIP, NONE};
    }

    /**
     * NONE is always accepted. For the other encodings a missing header means not accepted;
     * otherwise a case-insensitive substring test is used, so a header of pack200-gzip also
     * matches gzip.
     */
    public boolean isAccepted(String acceptedEncodings) {
      if (encoding == null) {
        return true;
      }
      if (acceptedEncodings == null) {
        return false;
      }
      return acceptedEncodings.toLowerCase().contains(encoding);
    }

    public String getFileExtension() {
      return fileExtension;
    }

    public String getEncoding() {
      return encoding;
    }

  }

  @Override
  protected void doRespondAsSystem(IvyRequest ivyRequest, HttpServletResponse response)
          throws IOException, ServletException, RequestException, ServiceException, PersistencyException {
    processClientLibraryRequest(ivyRequest, response);
  }

  private void processClientLibraryRequest(IvyRequest request, HttpServletResponse response)
          throws IOException, RequestException {
    String name = request.getHttpRequest().getServletPath() + request.getHttpRequest().getPathInfo();
    String extension = null;

    // Only a path that contains a slash has the known rich dialog library prefix elements removed;
    // a bare name is used as is.
    if (StringUtils.contains(name, '/')) {
      name = RequestPrefixPath.RICH_DIALOG_LIB.removePrefixPathAllKnownElements(name);
    }
    // Example: extensions/foo/lib.jar gives extension foo and name lib.jar. Without this segment,
    // extension stays null for the library lookup.
    if (name.startsWith("extensions/")) {
      name = StringUtils.substringAfter(name, "extensions/");
      extension = StringUtils.substringBefore(name, "/");
      name = StringUtils.substringAfter(name, "/");
    }

    EnumSet<LibraryEncoding> acceptedClientEncodings = parseAcceptedEncodings(request.getHttpRequest());

    // For name lib.jar and a client that accepts every encoding, lib.jar.pack.gz, lib.jar.gz and
    // lib.jar are tried in that order, and the first stream that exists is sent.
    for (LibraryEncoding supportedServerEncoding : LibraryEncoding.valuesOrderByPreference()) {
      if (acceptedClientEncodings.contains(supportedServerEncoding)) {
        InputStream is = IvyUlcLibraries.getInputStream(extension,
                name + supportedServerEncoding.getFileExtension());
        if (is != null) {
          try {
            sendInputStreamContent(request, response, is, supportedServerEncoding);
          } finally {
            // The stream is closed even if sending fails, and the return means the not-found
            // exception below is reached only when no accepted variant exists.
            IOUtils.closeQuietly(is);
          }
          return;
        }
      }
    }

    // The message reports the name after prefix and extension stripping, without any encoding
    // suffix.
    throw RequestException.notFound().withMessage("Rich Dialog library {0} not found").withArgument(name)
            .build();
  }

  private EnumSet<LibraryEncoding> parseAcceptedEncodings(HttpServletRequest request) {
    // NONE is added first, so the plain file is a candidate whatever the headers say.
    EnumSet<LibraryEncoding> acceptedEncodings = EnumSet.of(LibraryEncoding.NONE);

    String contentType = request.getContentType();
    // Compressed variants are considered only when the request's Content-Type equals the Java
    // archive MIME type. Any other or absent content type yields just NONE, and the else branch
    // returns that same set early.
    if (JAR_MIME_TYPE.equals(contentType)) {
      String encoding = request.getHeader(ACCEPT_ENCODING);
      for (LibraryEncoding availableEncoding : LibraryEncoding.values()) {
        if (availableEncoding.isAccepted(encoding)) {
          acceptedEncodings.add(availableEncoding);
        }
      }
    } else {
      return acceptedEncodings;
    }
    return acceptedEncodings;
  }

  private void sendInputStreamContent(IvyRequest request, HttpServletResponse response, InputStream in,
          LibraryEncoding encoding) throws IOException {
    ServletOutputStream out = null;
    // The content type is derived from the extension of the unparsed request path, not from the
    // chosen file. A .jar request therefore keeps its archive type when the .pack.gz variant is
    // sent.
    IvyServerHelper.setContentTypeByExtension(response, request.getUnparsedRequestPath(),
            this.getServletContext(), getContentManagement());
    // NONE carries no token, so the plain file is sent without a content-encoding header.
    if (encoding.getEncoding() != null) {
      response.setHeader(CONTENT_ENCODING, encoding.getEncoding());
    }
    response.setDateHeader("Expires", new Date().getTime() + ONE_YEAR);
    // A client that disconnects during the copy is only logged at debug level. Other IO errors
    // propagate after the output stream is closed.
    try {
      out = response.getOutputStream();
      IOUtils.copy(in, out);
    } catch (ClientAbortException ex) {
      // client aborted the request
      LOGGER.debug(ex);
    } finally {
      IOUtils.closeQuietly(out);
    }
  }
}
