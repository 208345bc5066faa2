// Stand-in for the Eclipse HTML tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.html.ui.internal;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.persistence.TemplateStore;

/** The HTML editor plug-in: its preferences and its code templates (none shipped, kept for the session). */
public final class HTMLUIPlugin
{
  private static final HTMLUIPlugin DEFAULT = new HTMLUIPlugin();
  private static final String TEMPLATES_KEY = "org.eclipse.wst.html.ui.custom_templates";
  private final IPreferenceStore preferenceStore = new PreferenceStore();
  private final ContextTypeRegistry templateContextRegistry = new ContextTypeRegistry();
  private final TemplateStore templateStore = new TemplateStore(templateContextRegistry, preferenceStore, TEMPLATES_KEY);

  private HTMLUIPlugin()
  {
  }

  public static HTMLUIPlugin getDefault()
  {
    return DEFAULT;
  }

  /** the preferences (kept for the session) */
  public IPreferenceStore getPreferenceStore()
  {
    return preferenceStore;
  }

  public ContextTypeRegistry getTemplateContextRegistry()
  {
    return templateContextRegistry;
  }

  public TemplateStore getTemplateStore()
  {
    return templateStore;
  }
}
