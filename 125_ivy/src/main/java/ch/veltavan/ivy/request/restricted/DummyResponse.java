/*
 * Implements the servlet response interface as a response that keeps only a few values. Content
 * type, character encoding, locale and status are stored in fields and read back by their getters.
 * Body output, headers, cookies, buffer calls and redirects are dropped. getOutputStream and
 * getWriter each hand out a new sink that discards what is written, so nothing builds up across
 * calls. isCommitted stays false, and the URL encoders return their input unchanged.
 */
package ch.veltavan.ivy.request.restricted;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet response that no client receives: headers, cookies, redirects and errors are ignored,
 * and whatever is written is thrown away. Subclasses override what they want to keep, e.g.
 * {@link #getOutputStream()} to collect the content.
 */
public class DummyResponse implements HttpServletResponse
{
  private String contentType;
  /**
   * Defaults to UTF-8, so getCharacterEncoding has a name before any setter runs.
   * setCharacterEncoding replaces it without a check, so a null argument is returned as given.
   */
  private String characterEncoding = StandardCharsets.UTF_8.name();
  /**
   * Read from the JVM default when the response is created, not when getLocale is called.
   */
  private Locale locale = Locale.getDefault();
  /**
   * Starts at 200. setStatus and both sendError overloads overwrite it; sendRedirect leaves it
   * unchanged.
   */
  private int status = SC_OK;

  @Override
  public String getCharacterEncoding()
  {
    return characterEncoding;
  }

  @Override
  public String getContentType()
  {
    return contentType;
  }

  @Override
  public ServletOutputStream getOutputStream()
  {
    // Each call builds a new stream with no shared state. Two calls therefore return different
    // objects, and neither keeps any bytes.
    return new ServletOutputStream()
    {
      @Override
      public void write(int b)
      {
        // thrown away
      }

      @Override
      public boolean isReady()
      {
        return true;
      }

      @Override
      public void setWriteListener(WriteListener writeListener)
      {
        // nothing is ever waited for
      }
    };
  }

  @Override
  public PrintWriter getWriter()
  {
    // Each call wraps a new null stream, so written and flushed text is lost. The writer is not
    // tied to getOutputStream, so a caller may use both on the same response without an error.
    return new PrintWriter(OutputStream.nullOutputStream());
  }

  @Override
  public void setCharacterEncoding(String charset)
  {
    this.characterEncoding = charset;
  }

  @Override
  public void setContentLength(int len)
  {
  }

  @Override
  public void setContentLengthLong(long len)
  {
  }

  @Override
  public void setContentType(String type)
  {
    this.contentType = type;
  }

  @Override
  public void setBufferSize(int size)
  {
  }

  @Override
  public int getBufferSize()
  {
    // Zero fits setBufferSize ignoring its argument: no buffer ever exists.
    return 0;
  }

  @Override
  public void flushBuffer()
  {
  }

  @Override
  public void resetBuffer()
  {
  }

  @Override
  public boolean isCommitted()
  {
    // Nothing is ever sent, so the response never commits. reset and resetBuffer can therefore
    // always be called, and both do nothing.
    return false;
  }

  @Override
  public void reset()
  {
  }

  @Override
  public void setLocale(Locale loc)
  {
    this.locale = loc;
  }

  @Override
  public Locale getLocale()
  {
    return locale;
  }

  @Override
  public void addCookie(Cookie cookie)
  {
  }

  @Override
  public boolean containsHeader(String name)
  {
    // Fits the header setters storing nothing: getHeader gives null and both header collections
    // are empty.
    return false;
  }

  @Override
  public String encodeURL(String url)
  {
    // No session id is appended; the URL comes back as passed.
    return url;
  }

  @Override
  public String encodeRedirectURL(String url)
  {
    return url;
  }

  @Override
  @Deprecated
  public String encodeUrl(String url)
  {
    return url;
  }

  @Override
  @Deprecated
  public String encodeRedirectUrl(String url)
  {
    return url;
  }

  @Override
  public void sendError(int sc, String msg)
  {
    // The message is dropped; only the code reaches getStatus.
    this.status = sc;
  }

  @Override
  public void sendError(int sc)
  {
    this.status = sc;
  }

  @Override
  public void sendRedirect(String location)
  {
  }

  @Override
  public void setDateHeader(String name, long date)
  {
  }

  @Override
  public void addDateHeader(String name, long date)
  {
  }

  @Override
  public void setHeader(String name, String value)
  {
  }

  @Override
  public void addHeader(String name, String value)
  {
  }

  @Override
  public void setIntHeader(String name, int value)
  {
  }

  @Override
  public void addIntHeader(String name, int value)
  {
  }

  @Override
  public void setStatus(int sc)
  {
    this.status = sc;
  }

  @Override
  @Deprecated
  public void setStatus(int sc, String sm)
  {
    this.status = sc;
  }

  @Override
  public int getStatus()
  {
    return status;
  }

  @Override
  public String getHeader(String name)
  {
    return null;
  }

  @Override
  public Collection<String> getHeaders(String name)
  {
    return List.of();
  }

  @Override
  public Collection<String> getHeaderNames()
  {
    return List.of();
  }
}
