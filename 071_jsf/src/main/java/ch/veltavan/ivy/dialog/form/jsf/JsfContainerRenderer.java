/*
 * Renders every child of the context's parent container through the renderer that
 * JsfRendererFactory picks for it. The results are joined with newlines in child order, so an
 * empty container yields "".
 */
package ch.veltavan.ivy.dialog.form.jsf;

import ch.veltavan.ivy.dialog.form.Form.Component;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfRendererFactory;

import java.util.stream.Collectors;

public class JsfContainerRenderer
{
  public String renderComponentsOf(JsfCompRendererImpl.RenderContext context)
  {
    return context.parent().getComponents().stream()
            .map(comp -> render(context, comp))
            .collect(Collectors.joining("\n"));
  }

  private String render(JsfCompRendererImpl.RenderContext context, Component component)
  {
    return JsfRendererFactory.of(context, component).render();
  }
}
