// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.designtime.el;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.core.resources.IProject;
import org.eclipse.jst.jsf.context.symbol.IObjectSymbol;
import org.eclipse.jst.jsf.context.symbol.ISymbol;

/** Resolves properties through the bean properties of the base symbol's Java type. */
public class DefaultDTPropertyResolver extends AbstractDTPropertyResolver
{
  private IProject project;

  public void setProject(IProject project)
  {
    this.project = project;
  }

  public IProject getProject()
  {
    return project;
  }

  @Override
  public ISymbol getProperty(ISymbol base, Object propertyId)
  {
    if (propertyId == null)
    {
      return null;
    }
    for (ISymbol property : getAllProperties(base))
    {
      if (propertyId.toString().equals(property.getName()))
      {
        return property;
      }
    }
    return null;
  }

  /** no element type is known for indexed access: null */
  @Override
  public ISymbol getProperty(ISymbol base, int offset)
  {
    return null;
  }

  @Override
  public ISymbol[] getAllProperties(ISymbol base)
  {
    if (base instanceof IObjectSymbol objectSymbol && objectSymbol.getTypeDescriptor() != null)
    {
      List<ISymbol> properties = new ArrayList<>();
      for (Object property : objectSymbol.getTypeDescriptor().getProperties())
      {
        if (property instanceof ISymbol symbol)
        {
          properties.add(symbol);
        }
      }
      return properties.toArray(new ISymbol[0]);
    }
    return new ISymbol[0];
  }
}
