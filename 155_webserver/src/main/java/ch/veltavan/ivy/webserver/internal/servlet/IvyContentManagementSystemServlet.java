/*
 * Streams raw files from the process model version's cms directory. The remaining request path is
 * resolved under <project>/cms. A path that normalizes outside that directory, or names no
 * existing file, gets a 404. Otherwise the MIME type is set from the last path part, Expires is
 * set one second ahead, and the bytes are copied to the response.
 */
package ch.veltavan.ivy.webserver.internal.servlet;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.request.HttpUtil;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.filter.ProcessModelVersionFilter;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.internal.session.SessionFilter;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

public class IvyContentManagementSystemServlet extends AbstractServlet {
  /**
   * 1000 ms.
   */
  private static final long CACHE_DURATION = TimeUnit.SECONDS.toMillis(1);

  @Override
  protected void doService(HttpRequestContext requestContext) throws Exception {
    IProcessModelVersion pmv = requestContext.getOrThrow(IProcessModelVersion.class);
    String path = requestContext.path().getRemaining();
    // The absolute, normalized cms root serves as the comparison base for requested paths.
    Path cmsDir = Path.of(pmv.getProjectDirectory(), "cms").toAbsolutePath().normalize();
    Path filePath = Path.of(pmv.getProjectDirectory(), "cms", path);

    // Example: "../x.txt" normalizes to <project>/x.txt, which is not under cms, so it gets 404
    // like a missing file. Path.startsWith compares whole name elements, so a sibling "cms2" does
    // not count as inside.
    if (!filePath.toAbsolutePath().normalize().startsWith(cmsDir) || Files.notExists(filePath)) {
      throw RequestExceptionBuilder.notFound()
              .message("File '${filePath}' not found.")
              .messageContentPath("File/PathNotFound")
              .replace("filePath", filePath)
              .build();
    }

    try (InputStream in = Files.newInputStream(filePath)) {
      HttpServletResponse response = requestContext.response();
      HttpUtil.setMimeTypeByRequestExtension(requestContext.path().getLastPart(), response);
      // Expires is the current time plus 1000 ms.
      response.setDateHeader("Expires", Instant.now().toEpochMilli() + CACHE_DURATION);

      // Closing the output stream ends the response after the copy.
      try (ServletOutputStream out = response.getOutputStream()) {
        in.transferTo(out);
      }
    }
  }

  public static void configure(WebApplicationConfigurator cfg) {
    cfg.addServletWithPath(IvyContentManagementSystemServlet.class, "cms")
            .withFilter(SessionFilter.class)
            .withFilter(ProcessModelVersionFilter.class);
  }
}
