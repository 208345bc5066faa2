/*
 * A named template that expands from a string map and reports where its variables are indented.
 */
package ch.veltavan.ivy.dialog.view.layout.template;

import java.util.Map;

public interface JsfTemplate {

  String name();

  TemplateVars variables();

  String interpolate(Map<String, String> vars);

  interface TemplateVars {

    boolean hasVar(String name);

    String findIndent(String varName);
  }
}
