/*
 * Mutable holder for the request side of one REST call: URL, user, HTTP method, start time and
 * recorded body text. It is filled from the request context and later copied into history entries.
 */
package ch.veltavan.ivy.rest.client.internal;

import java.util.Date;

import javax.ws.rs.client.ClientRequestContext;

final class RequestInfo
{
  /**
   * This sentinel is compared by reference in hasContent, so only this exact instance means "no
   * content".
   */
  private static final String NO_CONTENT = "n.a.";
  
  private String url = "";
  private String userName = "";
  private String method = "";
  private String content = NO_CONTENT;
  private Date timestamp;

  void context(ClientRequestContext context)
  {
    // The timestamp is set here and nowhere else, so wasStarted reports whether the request filter
    // has run.
    timestamp = new Date();
    url = context.getUri().toASCIIString();
    String user = (String) context.getProperty("username");
    // When no "username" property is set, the user name stays the empty string.
    if(user != null) {
      userName = user;
    }
    method = context.getMethod();
  }
  
  void content(String cntnt)
  {
    this.content = cntnt;
  }

  String content()
  {
    return this.content;
  }
  
  String contentIfEnabled(boolean enabled)
  {
    // When recording is disabled, the sentinel is returned even if content was captured.
    if(enabled) {
      return this.content;
    }
    return NO_CONTENT;
  }
  
  boolean hasContent()
  {
    if(content != NO_CONTENT) {
      return true;
    }
    return false;
  }

  String method()
  {
    return method;
  }

  String url()
  {
    return url;
  }
  
  String userName()
  {
    return userName;
  }
  
  Date timestamp()
  {
    return timestamp;
  }
  
  boolean wasStarted()
  {
    if(timestamp != null)
    {
      return true;
    }
    return false;
  }
}
