// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.context.symbol.internal.impl;

import java.util.LinkedHashMap;
import java.util.Map;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jst.jsf.common.util.TypeUtil;
import org.eclipse.jst.jsf.context.symbol.IBeanMethodSymbol;
import org.eclipse.jst.jsf.context.symbol.IBeanPropertySymbol;
import org.eclipse.jst.jsf.context.symbol.IJavaTypeDescriptor2;
import org.eclipse.jst.jsf.context.symbol.SymbolFactory;

/**
 * A Java type descriptor: its signature comes from the delegate or the JDT type; its bean
 * properties are the type's getters (get/is) and setters, its bean methods the other public methods.
 */
public class IJavaTypeDescriptor2Impl implements IJavaTypeDescriptor2
{
  private IType type;
  private String typeSignatureDelegate;
  private final EList<String> interfaceTypeSignatures = new BasicEList<>();
  private final EList<String> superTypeSignatures = new BasicEList<>();

  @Override
  public IType getType()
  {
    return type;
  }

  @Override
  public void setType(IType type)
  {
    this.type = type;
  }

  @Override
  public String getTypeSignature()
  {
    if (typeSignatureDelegate != null)
    {
      return typeSignatureDelegate;
    }
    return type == null ? null : Signature.createTypeSignature(type.getFullyQualifiedName(), true);
  }

  @Override
  public void setTypeSignatureDelegate(String signature)
  {
    this.typeSignatureDelegate = signature;
  }

  @Override
  public EList<String> getInterfaceTypeSignatures()
  {
    return interfaceTypeSignatures;
  }

  @Override
  public EList<String> getSuperTypeSignatures()
  {
    return superTypeSignatures;
  }

  @Override
  public boolean instanceOf(String typeSignature)
  {
    if (typeSignature == null)
    {
      return false;
    }
    String erased = Signature.getTypeErasure(typeSignature);
    String own = getTypeSignature();
    if (own != null && erased.equals(Signature.getTypeErasure(own)))
    {
      return true;
    }
    // Nothing in this stub fills the super type and interface lists, so they stay empty unless a
    // caller adds to them. Until then only the type's own erased signature matches. The JSF
    // tooling fills these lists from the type hierarchy.
    return superTypeSignatures.contains(erased) || interfaceTypeSignatures.contains(erased);
  }

  @Override
  public IType resolveType(String typeSignature)
  {
    if (type == null || typeSignature == null)
    {
      return null;
    }
    return TypeUtil.resolveType(type.getJavaProject(), typeSignature);
  }

  @Override
  public EList<?> getProperties()
  {
    return getBeanProperties();
  }

  @Override
  public EList<?> getMethods()
  {
    return getBeanMethods();
  }

  @Override
  public EList<?> getBeanProperties()
  {
    EList<IBeanPropertySymbol> properties = new BasicEList<>();
    if (type == null)
    {
      return properties;
    }
    Map<String, IBeanPropertySymbol> byName = new LinkedHashMap<>();
    try
    {
      // IType.getMethods lists only the methods the type declares itself. So inherited getters and
      // setters give no property here, unlike the bean introspection of the JSF tooling, which
      // also takes the super types.
      for (IMethod method : type.getMethods())
      {
        String name = method.getElementName();
        int params = method.getNumberOfParameters();
        String propertyName = null;
        boolean getter = false;
        if (params == 0 && name.startsWith("get") && name.length() > 3)
        {
          propertyName = name.substring(3);
          getter = true;
        }
        else if (params == 0 && name.startsWith("is") && name.length() > 2)
        {
          // Any public is-method with no parameters counts as a getter here, whatever it returns.
          // The JSF tooling follows the JavaBeans rule and takes an is-method as a getter only
          // when it returns boolean.
          propertyName = name.substring(2);
          getter = true;
        }
        else if (params == 1 && name.startsWith("set") && name.length() > 3)
        {
          propertyName = name.substring(3);
        }
        if (propertyName == null || !Flags.isPublic(method.getFlags()))
        {
          continue;
        }
        propertyName = Character.toLowerCase(propertyName.charAt(0)) + propertyName.substring(1);
        IBeanPropertySymbol property = byName.get(propertyName);
        if (property == null)
        {
          property = SymbolFactory.eINSTANCE.createIBeanPropertySymbol();
          property.setName(propertyName);
          property.setOwner(this);
          byName.put(propertyName, property);
        }
        if (getter)
        {
          property.setReadable(true);
          IJavaTypeDescriptor2 propertyType = SymbolFactory.eINSTANCE.createIJavaTypeDescriptor2();
          propertyType.setTypeSignatureDelegate(method.getReturnType());
          property.setTypeDescriptor(propertyType);
        }
        else
        {
          property.setWritable(true);
        }
      }
    }
    catch (JavaModelException ex)
    {
      return properties;
    }
    properties.addAll(byName.values());
    return properties;
  }

  @Override
  public EList<?> getBeanMethods()
  {
    EList<IBeanMethodSymbol> methods = new BasicEList<>();
    if (type == null)
    {
      return methods;
    }
    try
    {
      for (IMethod method : type.getMethods())
      {
        if (Flags.isPublic(method.getFlags()) && !method.isConstructor())
        {
          IBeanMethodSymbol symbol = SymbolFactory.eINSTANCE.createIBeanMethodSymbol();
          symbol.setName(method.getElementName());
          symbol.setSignature(method.getSignature());
          symbol.setOwner(this);
          methods.add(symbol);
        }
      }
    }
    catch (JavaModelException ex)
    {
      return methods;
    }
    return methods;
  }
}
