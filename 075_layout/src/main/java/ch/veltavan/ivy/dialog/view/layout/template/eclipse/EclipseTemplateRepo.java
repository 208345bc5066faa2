/*
 * Serves templates from the Eclipse template store and wraps each match with the context type that
 * the registry holds under the same context id. Tag lookups search the field context, and view
 * lookups search the dialog context.
 */
package ch.veltavan.ivy.dialog.view.layout.template.eclipse;

import ch.veltavan.ivy.dialog.view.layout.template.TemplateRepo;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContextType;

public class EclipseTemplateRepo implements TemplateRepo<EclipseTemplate> {

  private final EclipseEnv env;

  public EclipseTemplateRepo(EclipseEnv env) {
    this.env = env;
  }

  @Override
  public Optional<EclipseTemplate> findTag(String name) {
    return getTemplateForType(name);
  }

  /**
   * Exact, case-sensitive name match in the field context; when several templates share the name,
   * the first in store order wins.
   */
  private Optional<EclipseTemplate> getTemplateForType(String name) {
    return Stream.of(getTemplates(Context.FIELD))
        .filter(candidate -> Objects.equals(candidate.getName(), name))
        .map(templ -> new EclipseTemplate(templ, getType(Context.FIELD)))
        .findFirst();
  }

  @Override
  public List<EclipseTemplate> findViewPrefixed(String prefix) {
    // Returns every dialog-context template whose name starts with the prefix, in store order; an
    // empty prefix returns all of them.
    return Stream.of(getTemplates(Context.DIALOG))
        .filter(candidate -> candidate.getName().startsWith(prefix))
        .map(templ -> new EclipseTemplate(templ, getType(Context.DIALOG)))
        .toList();
  }

  private Template[] getTemplates(String contextId) {
    return env.store().getTemplates(contextId);
  }

  private TemplateContextType getType(String contextId) {
    return env.registry().getContextType(contextId);
  }

}
