/*
 * Wraps a ULC request and its servlet response into the IUlcResponse returned for that request.
 */
package ch.veltavan.ivy.richdialog.exec.request;

import ch.veltavan.ivy.richdialog.exec.internal.request.HttpUlcResponse;

import javax.servlet.http.HttpServletResponse;

public class RichDialogResponseFactory
{
  public static IUlcResponse createRichDialogResponse(IUlcRequest request, HttpServletResponse response)
  {
    return new HttpUlcResponse(request, response);
  }
}
