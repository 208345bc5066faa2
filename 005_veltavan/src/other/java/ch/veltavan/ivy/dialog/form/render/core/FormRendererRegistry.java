/*
 * Finds form renderers registered at the extension point and picks the one whose id equals the
 * renderer named in a form's configuration.
 */
package ch.veltavan.ivy.dialog.form.render.core;

import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.render.spi.FormRenderer;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.List;
import java.util.Optional;

public class FormRendererRegistry {

	public static List<FormRenderer> all() {
		// Queried anew on every call; nothing is cached here.
		return IIvyExtensionPointManager.instance().getExtensions(FormRenderer.class);
	}

	public static FormRenderer forForm(Form form) {
		var renderer = form.getConfig().getRenderer();
		// If no id matches, a RuntimeException naming the requested renderer is thrown; with
		// several matches, the first in extension order wins.
		return forRenderer(renderer).orElseThrow(() -> new RuntimeException("There exists no renderer for "+renderer));
	}

	private static Optional<FormRenderer> forRenderer(String renderTech) {
		return all().stream()
				.filter(r -> r.id().equals(renderTech))
				.findFirst();
	}
}
