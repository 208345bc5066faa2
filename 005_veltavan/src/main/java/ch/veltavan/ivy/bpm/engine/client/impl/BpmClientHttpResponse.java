/*
 * Stands in for the servlet response during a client run and keeps its output in memory. A
 * redirect target is recorded, and a second sendRedirect is refused; text written through any
 * writer gathers in one buffer that getContent returns.
 */
package ch.veltavan.ivy.bpm.engine.client.impl;

import ch.veltavan.ivy.request.servlet.HttpServletResponseAdapter;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class BpmClientHttpResponse extends HttpServletResponseAdapter
{
  private String redirectLocation;
  private final StringWriter stringWriter = new StringWriter();

  @Override
  public void sendRedirect(String location) throws IOException
  {
    if (redirectLocation != null)
    {
      throw new IllegalStateException("sendRedirect is only allowed once");
    }
    redirectLocation = location;
  }

  public String getRedirectLocation()
  {
    return redirectLocation;
  }

  @Override
  public PrintWriter getWriter() throws IOException
  {
    // Each call wraps the same StringWriter, so text from every writer handed out ends up in one
    // shared buffer.
    return new PrintWriter(stringWriter);
  }

  public String getContent()
  {
    stringWriter.flush();
    return stringWriter.toString();
  }

}
