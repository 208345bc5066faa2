/*
 * Pairs the Eclipse context-type registry with the template store that template lookups read from.
 */
package ch.veltavan.ivy.dialog.view.layout.template.eclipse;

import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.text.templates.ContextTypeRegistry;

public record EclipseEnv(
        ContextTypeRegistry registry,
        TemplateStore store) {}
