// Stand-in for the Eclipse JSF tooling facelet support (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib;

import java.util.Collection;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/** An attribute of a tag in a facelet tag library; an EMF object whose feature 0 is its description list. */
public class FaceletTaglibTagAttribute extends MinimalEObjectImpl.Container
{
  private String name;
  private String type;
  private String methodSignature;
  private boolean required;
  private final EList<Description> description = new BasicEList<>();

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getType()
  {
    return type;
  }

  public void setType(String type)
  {
    this.type = type;
  }

  public String getMethodSignature()
  {
    return methodSignature;
  }

  public void setMethodSignature(String methodSignature)
  {
    this.methodSignature = methodSignature;
  }

  public boolean isRequired()
  {
    return required;
  }

  public void setRequired(boolean required)
  {
    this.required = required;
  }

  public EList<Description> getDescription()
  {
    return description;
  }

  /** feature 0 (the descriptions) takes a collection of descriptions that replaces the list */
  @Override
  @SuppressWarnings("unchecked")
  public void eSet(int featureID, Object newValue)
  {
    if (featureID == 0)
    {
      description.clear();
      description.addAll((Collection<Description>) newValue);
      return;
    }
    super.eSet(featureID, newValue);
  }
}
