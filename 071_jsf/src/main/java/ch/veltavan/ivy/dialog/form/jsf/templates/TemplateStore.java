/*
 * Reads an XHTML template from the classpath as UTF-8 text, chosen by a name or by a form
 * component's simple class name; a missing resource or read failure is thrown as a
 * RuntimeException.
 */
package ch.veltavan.ivy.dialog.form.jsf.templates;

import ch.veltavan.ivy.dialog.form.Form;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class TemplateStore {

  public static String loadTemplate(String templateName) {
    try {
      var file = templateName + ".xhtml";
      // The name has no leading slash, so it resolves relative to this class's package.
      try (var is = TemplateStore.class.getResourceAsStream(file)) {
        if (is == null) {
          throw new RuntimeException("Failed to load missing template " + file);
        }
        return new String(is.readAllBytes(), StandardCharsets.UTF_8);
      }
    } catch (IOException ex) {
      throw new RuntimeException("Failed to load template for " + templateName, ex);
    }
  }

  public static String loadTemplate(Form.Component comp) {
    // Nested component classes map by simple name only, so a component class named TextField loads
    // TextField.xhtml.
    return loadTemplate(comp.getClass().getSimpleName());
  }

}
