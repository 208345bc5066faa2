/*
 * Builds the EclipseEnv for template-based layout providers from the WST HTML UI plugin's template
 * context registry and template store.
 */
package ch.veltavan.ivy.designer.dialog.jsf.ui;

import ch.veltavan.ivy.dialog.view.layout.template.eclipse.EclipseEnv;

import org.eclipse.wst.html.ui.internal.HTMLUIPlugin;

@SuppressWarnings("restriction")
public class WstTemplateFactory 
{
  public static EclipseEnv create()
  {
    HTMLUIPlugin plugin = HTMLUIPlugin.getDefault();
    return new EclipseEnv(plugin.getTemplateContextRegistry(), plugin.getTemplateStore());
  }
}
