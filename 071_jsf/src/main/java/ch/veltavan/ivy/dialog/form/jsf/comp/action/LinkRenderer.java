/*
 * Renders a Link through the template TemplateStore picks for that link, filling in id, href, the
 * row-unwrapped name, the behaviour and the style class.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp.action;

import ch.veltavan.ivy.dialog.form.component.action.Link;
import ch.veltavan.ivy.dialog.form.jsf.comp.BehaviourRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateExpander;
import ch.veltavan.ivy.dialog.form.jsf.templates.TemplateStore;

import java.util.Map;

public class LinkRenderer extends JsfCompRendererImpl<Link>
{
	public LinkRenderer(JsfCompRendererImpl.RenderContext context, Link component)
  {
    super(context, component);
  }

  @Override
  public String render()
  {
    Link link = component();
    var template = TemplateStore.loadTemplate(link);
    return TemplateExpander.expand(template, properties(link));
	}

  /**
   * Map.of rejects null values, so a link without an href, or any other null entry here, makes
   * rendering throw a NullPointerException.
   */
  private Map<String, String> properties(Link link)
  {
    return Map.of(
      "id", id(),
      "href", link.getHref(),
      "name", unwrap(link.getName()),
      "behaviour", new BehaviourRenderer(context(), link).behaviour(link),
      "styleClass", styleClass(link, options())
    );
  }
}
