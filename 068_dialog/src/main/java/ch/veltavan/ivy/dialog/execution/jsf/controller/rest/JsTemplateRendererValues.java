/*
 * Collects the values for the JavaScript template through a chainable setter and exposes them as
 * the root map the template reads.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.rest;

import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsTemplateRendererValues
{
  private List<MethodSignature> methodSignatures;

  public JsTemplateRendererValues setMethodSignatures(List<MethodSignature> methodSignatures)
  {
    this.methodSignatures = methodSignatures;
    return this;
  }

  /**
   * @see ivyajaxapi.js.ftl for usage
   * @return model for the Freemarker template
   */
  public Map<String, Object> getRootMap()
  {
    Map<String, Object> root = new HashMap<>();
    // A new map is built on each call, and this value is null if setMethodSignatures was never
    // called.
    root.put("methodSignatures", methodSignatures);
    return root;
  }

}
