/*
 * Serves one file from an application or session file area over HTTP, trying the security
 * context's "documents" directory when the file is not found there. doService opens the stream
 * through getFileStreamFor, which takes the area name from the path first and then uses the
 * remaining path as the file's relative path. sendFileStreamAsResponse then sets the MIME type and
 * an expiry header and copies the bytes. The try-with-resources closes the file stream once the
 * response is written. configure mounts the servlet under "file" behind SessionFilter.
 */
package ch.veltavan.ivy.webserver.internal.servlet;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.request.HttpUtil;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.ivy.security.session.SessionFiles;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.internal.session.SessionFilter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class IvyFileServlet extends AbstractServlet {

    private static final long serialVersionUID = 442296740666962385L;
    /**
     * Milliseconds added to the current time for the Expires header, so each response expires one
     * second after it is sent.
     */
    private static final long CACHE_FILE_CONTENT_TIME = 1000;

    @Override
    protected void doService(HttpRequestContext requestContext) throws Exception {
      // Any RequestException from the lookup propagates before a response body is written, and the
      // file stream is closed even if copying fails.
      try(InputStream is = getFileStreamFor(requestContext)) {
        sendFileStreamAsResponse(requestContext, is);
      }
    }

  /**
   * Public and static so it can be used outside doService. It fails with not found only if neither
   * the area nor the documents directory holds an existing file inside its bounds.
   */
  public static InputStream getFileStreamFor(HttpRequestContext requestContext) throws RequestException {
    File area = getFileArea(requestContext);
    String relativeFilePath = requestContext.path().getRemaining();

    File file = new File(area, relativeFilePath);
    // A relative path such as "../other/x" normalizes outside the area, so it skips the area and
    // goes to the documents fallback rather than being opened.
    if (!isInside(area, file) || !file.exists()) {
      // fallback: look the file up in the documents directory of the security context
      Path documentsArea = ((ISecurityContextInternal) ISecurityContext.current()).dataDir()
              .resolve("documents");
      file = new File(documentsArea.toFile(), relativeFilePath);
      // The same containment and existence rules apply to the fallback directory, so a path
      // escaping it ends in not found.
      if (!isInside(documentsArea.toFile(), file) || !file.exists()) {
        throw RequestExceptionBuilder.notFound()
                .message("Requested file not found")
                .messageContentPath(FILE_NOT_FOUND)
                .build();
      }
    }

    try {
      // An IOException while opening is reported as not found with a loading message, not as a
      // server error.
      return Files.newInputStream(file.toPath());
    } catch (IOException ex) {
      throw RequestExceptionBuilder.notFound()
              .message("Exception while loading requested file")
              .messageContentPath(FILE_LOAD_EXCEPTION)
              .build();
    }
  }

  /**
   * Compares absolute, normalized paths by name elements, so "/a/b/c" is inside "/a/b" but "/a/bc"
   * is not, and ".." segments are resolved before comparing.
   */
  private static boolean isInside(File base, File file) {
    Path basePath = base.toPath().toAbsolutePath().normalize();
    Path filePath = file.toPath().toAbsolutePath().normalize();
    return filePath.startsWith(basePath);
  }

  /**
   * The name match is case sensitive: "application" gives the application's file area, "session"
   * gives the session's files directory, and blank or any other name is a bad request.
   */
  private static File getFileArea(HttpRequestContext requestContext) throws RequestException {
    String fileAreaName = requestContext.path().getNextPart();
    if (StringUtils.isBlank(fileAreaName)) {
      throw RequestExceptionBuilder.badRequest()
              .message("Missing file area name")
              .messageContentPath(MISSING_NAME)
              .build();
    }

    if ("application".equals(fileAreaName)) {
      return requestContext.getOrThrow(IApplication.class).getFileArea();
    }
    else if ("session".equals(fileAreaName)) {
      return SessionFiles.pathOf(requestContext.getOrThrow(ISession.class)).toFile();
    }

    throw RequestExceptionBuilder.badRequest()
            .message("Requested file area name is unknown.")
            .messageContentPath(UNKNOWN_NAME)
            .build();
  }

  /**
   * Content paths that select the error message texts for the request exceptions thrown above.
   */
  private static final String MISSING_NAME = "File/NameMissing";
  private static final String UNKNOWN_NAME = "File/NameUnknown";
  private static final String FILE_NOT_FOUND = "File/NotFound";
  private static final String FILE_LOAD_EXCEPTION = "File/LoadingEx";

  private void sendFileStreamAsResponse(HttpRequestContext requestContext, InputStream fileStream) throws IOException {
        HttpServletResponse response = requestContext.response();
        // The MIME type comes from the extension of the requested path, not from the file content.
        HttpUtil.setMimeTypeByRequestExtension(requestContext.path().getRemaining(), response);
        response.setDateHeader("Expires", new Date().getTime() + CACHE_FILE_CONTENT_TIME);

        // Closing the servlet output stream here ends the response body after the transfer.
        try (ServletOutputStream out = response.getOutputStream()) {
          fileStream.transferTo(out);
        }
    }

    /**
     * Registers this servlet so that it will be used for the specified URL
     * pattern. Adds the ivy file servlet to a web application.
     */
    public static void configure(WebApplicationConfigurator cfg) {
      cfg.addServletWithPath(IvyFileServlet.class, "file")
              .withFilter(SessionFilter.class);
    }

}
