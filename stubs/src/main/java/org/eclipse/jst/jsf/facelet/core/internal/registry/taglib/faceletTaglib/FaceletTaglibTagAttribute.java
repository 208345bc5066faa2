// Stand-in for the Eclipse JSF tooling facelet support (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/** An attribute of a tag in a facelet tag library. */
public class FaceletTaglibTagAttribute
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
}
