/*
 * For Ajax callers, sendRedirect replaces an HTTP redirect with a small UTF-8 JSON body whose
 * ivyRedirectUrl field holds the target URI, so client script can navigate.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.rest;

import ch.veltavan.ivy.dialog.execution.DialogResponse;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

public class AjaxDialogResponse extends DialogResponse {

  public AjaxDialogResponse(HttpServletResponse httpResponse, DialogRuntime dialogRuntime) {
    super(httpResponse, dialogRuntime);
  }

  @Override
  public void sendRedirect(String redirectUri) throws IOException {
    var response = this.getHttpServletResponse();
    response.setContentType("application/json");
    response.setCharacterEncoding(StandardCharsets.UTF_8.name());
    String json = "{\"ivyRedirectUrl\": \"" + redirectUri + "\" }";
    PrintWriter writer = response.getWriter();
    writer.print(json);
    // Closing the writer ends the response body, so nothing more can be written after the
    // redirect.
    writer.close();
  }
}
