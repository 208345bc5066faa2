/*
 * Signals a failed search engine call and keeps the HTTP status, so callers can tell a version
 * conflict apart from other failures.
 */
package ch.veltavan.ivy.searchengine;

import ch.veltavan.util.IvyRuntimeException;

import javax.ws.rs.core.Response;

public class SearchEngineException extends IvyRuntimeException
{

  private final int statusCode;

  public SearchEngineException(String msg, Response res)
  {
    // Builds a message like "msg. StatusCode: 409. Error: <body>", reading the response body as
    // text.
    super(new StringBuilder().append(msg)
            .append(". ")
            .append("StatusCode: ")
            .append(res.getStatus())
            .append(". ")
            .append("Error: ")
            .append(res.readEntity(String.class)).toString());
    this.statusCode = res.getStatus();
  }

  public SearchEngineException(String msg)
  {
    super(msg);
    // -1 marks an error that has no HTTP response, so the conflict check returns false.
    this.statusCode = -1;
  }

  public boolean isConcurrentModificationException()
  {
    // 409 is the HTTP Conflict status.
    if (statusCode == 409) {
      return  true;
    }
    return false;
  }
}
