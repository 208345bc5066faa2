/*
 * Serves a generated JavaScript API for a dialog. Two script templates are read from classpath
 * resources once, when the class initializes. Each request then fills the ${content} placeholder
 * of the API template with one copy of the method template per method signature of the dialog
 * runtime. canHandle accepts only the exact path ivyajaxapi.js.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.rest;

import ch.veltavan.ivy.dialog.execution.DialogRuntime;

import jakarta.inject.Singleton;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

@Singleton
public class AjaxApiRequestHandler {

  /**
   * Resource names resolve relative to this class's package, and a read failure is rethrown
   * unchecked, so the class fails to initialize.
   */
  private static final String JS_API = load("ivyajaxapi.js");
  private static final String JS_METHOD = load("method.js");

  public void handleRequest(HttpServletResponse response, DialogRuntime dialogRuntime)
          throws IOException {
    response.setContentType("text/javascript");
    String methods = methods(dialogRuntime);
    String js = JS_API.replace("${content}", methods);
    PrintWriter writer = response.getWriter();
    writer.append(js);
    writer.flush();
  }

  public boolean canHandle(String restPath) {
    return "ivyajaxapi.js".equals(restPath);
  }

  private String methods(DialogRuntime dialogRuntime) {
    // Copies are joined in signature order with no separator, and no signatures yields an empty
    // ${content}.
    var content = dialogRuntime.getMethodSignatures().stream()
            .map(method -> JS_METHOD.replace("${method}", method.getMethodName()))
            .collect(Collectors.joining());
    return content;
  }

  private static String load(String file) {
    try (var in = AjaxApiRequestHandler.class.getResourceAsStream(file)) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }
}
