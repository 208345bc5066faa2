// Stand-in for the Eclipse JSF tooling facelet support (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.emf.ecore.util.BasicFeatureMap;
import org.eclipse.emf.ecore.util.FeatureMap;

/**
 * A description of a facelet tag library element (its text, and its language); an EMF object whose
 * mixed content (getAny) holds the text as XML text entries.
 */
public class Description extends MinimalEObjectImpl.Container
{
  private String lang;
  private String text;
  private final FeatureMap any = new BasicFeatureMap(this, 0);

  /** the mixed XML content of the description (text entries) */
  public FeatureMap getAny()
  {
    return any;
  }

  public String getLang()
  {
    return lang;
  }

  public void setLang(String lang)
  {
    this.lang = lang;
  }

  public String getText()
  {
    return text;
  }

  public void setText(String text)
  {
    this.text = text;
  }
}
