/*
 * Wraps the servlet response so page output and its content type are also recorded in a
 * PageContentArchive: getWriter wraps the real writer in a recording writer, and setContentType
 * stores the type before passing it on.
 */
package ch.veltavan.ivy.page.archive.internal;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * This class overrides the {@link HttpServletResponse#getWriter()}
 * 
 */
class PageContentArchiveHttpServletResponse extends HttpServletResponseWrapper implements HttpServletResponse {

  private PageContentArchive pageContentArchive;

  PageContentArchiveHttpServletResponse(HttpServletResponse originalResponse, PageContentArchive pageContentArchive) {
    super(originalResponse);
    this.pageContentArchive = pageContentArchive;
  }

  @Override
  public PrintWriter getWriter() throws IOException {
    // Each call makes a new recording writer around the container's writer and the same archive.
    return new PageContentArchiveWriter(super.getWriter(), pageContentArchive);
  }

  @Override
  public void setContentType(String type) {
    pageContentArchive.setPageContentType(type);
    super.setContentType(type);
  }

}
