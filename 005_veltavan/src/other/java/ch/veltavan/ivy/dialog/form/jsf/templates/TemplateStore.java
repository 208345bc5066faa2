/*
 * Loads XHTML templates from the classpath as UTF-8 strings, either by name or by a component's
 * simple class name. A missing template or a read failure is rethrown as a RuntimeException.
 */
package ch.veltavan.ivy.dialog.form.jsf.templates;

import ch.veltavan.ivy.dialog.form.Form;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class TemplateStore
{

  public static String loadTemplate(String name)
  {
    try
    {
      String xhtml = name + ".xhtml";
      // A relative resource name is resolved against the package of this class, so templates must
      // sit beside it.
      try (var in = TemplateStore.class.getResourceAsStream(xhtml))
      {
        if(in == null) {
          throw new RuntimeException("Failed to load missing template "+xhtml);
        }
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
    }
    catch (IOException ex)
    {
      throw new RuntimeException("Failed to load template for " + name, ex);
    }
  }

  public static String loadTemplate(Form.Component comp)
  {
    return loadTemplate(comp.getClass().getSimpleName());
  }
}
