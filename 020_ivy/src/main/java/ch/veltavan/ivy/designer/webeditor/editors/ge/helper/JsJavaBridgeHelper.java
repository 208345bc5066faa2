/*
 * Installs a JsJavaBridge object as the page's window.java member and replaces window.setTimeout
 * and window.clearTimeout with functions that forward their arguments to it, so page timers are
 * handled in Java. The replacement functions look up java each time they run, so they reach
 * whatever window.java holds at that moment.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.helper;

import ch.veltavan.ivy.designer.webeditor.editors.ge.JsJavaBridge;

import javafx.scene.web.WebEngine;

import netscape.javascript.JSObject;

public final class JsJavaBridgeHelper {
  private JsJavaBridgeHelper() {
  }
  
  /**
   * Enables javascript to access java code e.g. bridge setTimeout() to java.setTimeout()
   * 
   * @param webEngine
   */
  public static void initJavaBridge(WebEngine webEngine) {
    JSObject window = JSObjectOperator.getWindow(webEngine);
    window.setMember("java", new JsJavaBridge());
    redirectJavascriptToJava(webEngine);
  }
  
  /**
   * Destroys the javascript to java bridge object
   * 
   * @param webEngine
   */
  public static void destroyJavaBridge(WebEngine webEngine) {
    JSObject window = JSObjectOperator.getWindow(webEngine);
    window.setMember("java", "undefined");
  }

  private static void redirectJavascriptToJava(WebEngine webEngine) {
    redirectSetTimeout(webEngine);
    redirectClearTimeout(webEngine);
  }

  private static void redirectSetTimeout(WebEngine webEngine) {
    String setTimeoutRedirectScript = 
            "window.setTimeout = function(callback, timeout) {"
            + "return java.setTimeout(callback, timeout)"
            + "}";

    // Calls the engine directly, not JSObjectOperator.executeScript, so a JSException reaches the
    // caller instead of being logged and turned into null.
    webEngine.executeScript(setTimeoutRedirectScript);
  }

  private static void redirectClearTimeout(WebEngine webEngine) {
    // Unlike the setTimeout wrapper, this one returns nothing to the page.
    String clearTimeoutRedirectScript = 
            "window.clearTimeout = function(callbackId) {"
            + "java.clearTimeout(callbackId)"
            + "}";

    webEngine.executeScript(clearTimeoutRedirectScript);
  }
}
