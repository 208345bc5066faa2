/*
 * Renders any component class without a registered renderer as an HTML comment naming that class.
 * Dialogs are the exception and produce no output here.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp;

import ch.veltavan.ivy.dialog.form.Form.Component;
import ch.veltavan.ivy.dialog.form.component.structure.Dialog;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl.RenderContext;

public class UnknownRenderer extends JsfCompRendererImpl<Component>
{
  public UnknownRenderer(RenderContext context, Component component)
  {
    super(context, component);
  }

  @Override
  public String render()
  {
    // Dialogs get their markup from FormDialogRenderer instead, so they leave no comment in the
    // page body.
    if (component() instanceof Dialog)
    {
      return "";
    }
    return "<!-- unsupported component " + component().getClass().getSimpleName() + " -->";
  }
}
