/*
 * Mutable holder for the response side of one REST call: the HTTP status and the recorded body
 * text. Both start empty until the response filter fills them.
 */
package ch.veltavan.ivy.rest.client.internal;

import javax.ws.rs.client.ClientResponseContext;
import javax.ws.rs.core.Response;

final class ResponseInfo
{
  /**
   * This sentinel is compared by reference in hasContent, so only this exact instance means "no
   * content".
   */
  private static final String NO_CONTENT = "n.a.";

  private Response.StatusType status;
  
  private String content = NO_CONTENT;

  void context(ClientResponseContext context)
  {
    status = context.getStatusInfo();
  }
  
  void content(String cntnt)
  {
    this.content = cntnt;
  }
  
  String content()
  {
    return content;
  }
  
  String contentIfEnabled(boolean enabled)
  {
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


  Response.StatusType status()
  {
    return status;
  }
  
  int statusCode()
  {
    // The value is -1 while no response context has been seen, for example when an error is
    // reported before any response arrives.
    return status != null ? status.getStatusCode() : -1;
  }

  String statusReasonPhrase()
  {
    return status != null ? status.getReasonPhrase() : "";
  }
}
