/*
 * Looks up FormRenderer extensions through the extension point manager, querying it again on every
 * call. forForm picks the first renderer whose id equals the form's configured renderer and throws
 * a RuntimeException if none matches.
 */
package ch.veltavan.ivy.dialog.form.render.core;

import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.render.spi.FormRenderer;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.List;
import java.util.Optional;

public class FormRendererRegistry {

  public static List<FormRenderer> all() {
    return IIvyExtensionPointManager.instance().getExtensions(FormRenderer.class);
  }
  
  public static FormRenderer forForm(Form form) {
    var renderer = form.getConfig().getRenderer();
    return forRenderer(renderer).orElseThrow(() -> 
      new RuntimeException("There exists no renderer for " + renderer));
  }
  
  public static Optional<FormRenderer> forRenderer(String renderTech) {
    // A null renderTech matches no id, so forForm throws for it.
    return all().stream().filter(renderer -> renderer.id().equals(renderTech)).findFirst();
  }
  
}
