/*
 * Builds the full JSF page for a form and is registered under the id "JSF". It loads a template
 * named after the form's config type and fills in the title. It then renders all top-level
 * components with row injection off and inserts that markup at the components placeholder.
 */
package ch.veltavan.ivy.dialog.form.jsf;

import ch.veltavan.ivy.dialog.form.Containered;
import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl.RenderContext;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateExpander;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateStore;
import ch.veltavan.ivy.dialog.form.render.spi.FormRenderer;

import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class JsfFormRenderer implements FormRenderer
{
  private static final String JSF = "JSF";

  @Override
  public String id()
  {
    return JSF;
  }

  @Override
  public String render(Form form)
  {
    String typeName = form.getConfig().getType().name().toLowerCase();
    // The type name is lower-cased and then capitalized, so a type named FORM loads the template
    // "Form".
    var template = TemplateStore.loadTemplate(StringUtils.capitalize(typeName));
    template = TemplateExpander.expand(template, properties(form));
    var components = new JsfContainerRenderer().renderComponentsOf(new RenderContext((Containered<?>)form));
    return TemplateExpander.expandWithLineIndent(template, "components", components);
  }

  private Map<String, String> properties(Form form)
  {
    // A missing title becomes "" because Map.of rejects null values.
    return Map.of("title", Optional.ofNullable(form.getConfig().getTitle()).orElse(""));
  }
}
