// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.designtime.symbols;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jst.jsf.common.internal.types.ValueType;
import org.eclipse.jst.jsf.common.util.TypeUtil;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContext;
import org.eclipse.jst.jsf.context.symbol.ERuntimeSource;
import org.eclipse.jst.jsf.context.symbol.IInstanceSymbol;
import org.eclipse.jst.jsf.context.symbol.IJavaTypeDescriptor2;
import org.eclipse.jst.jsf.context.symbol.IObjectSymbol;
import org.eclipse.jst.jsf.context.symbol.ISymbol;
import org.eclipse.jst.jsf.context.symbol.ITypeDescriptor;
import org.eclipse.jst.jsf.context.symbol.SymbolFactory;
import org.eclipse.jst.jsf.designtime.resolver.ISymbolContextResolver;
import org.eclipse.jst.jsf.designtime.resolver.StructuredDocumentSymbolResolverFactory;

/** Makes the symbols of EL variables from type signatures. */
public class JSFSymbolFactory
{
  /** an instance symbol of the type of the signature, resolved in the project where it can be */
  public ISymbol createScalarSymbol(String name, String typeSignature, ERuntimeSource source, IJavaProject javaProject)
  {
    IInstanceSymbol symbol = SymbolFactory.eINSTANCE.createIBeanInstanceSymbol();
    symbol.setName(name);
    symbol.setRuntimeSource(source);
    symbol.setTypeDescriptor(createTypeDescriptorFromSignature(typeSignature, javaProject));
    return symbol;
  }

  /** an instance symbol whose type is the array (or list) type of the signature */
  public ISymbol createArraySymbol(String name, String typeSignature, ERuntimeSource source, IJavaProject javaProject)
  {
    return createScalarSymbol(name, typeSignature, source, javaProject);
  }

  /** an instance symbol whose type is not known */
  public ISymbol createUnknownInstanceSymbol(String name, ERuntimeSource source)
  {
    IInstanceSymbol symbol = SymbolFactory.eINSTANCE.createIInstanceSymbol();
    symbol.setName(name);
    symbol.setRuntimeSource(source);
    return symbol;
  }

  /** a type descriptor of the signature; with the type and its supertypes when the project knows it */
  public IJavaTypeDescriptor2 createTypeDescriptorFromSignature(String typeSignature, IJavaProject javaProject)
  {
    IJavaTypeDescriptor2 descriptor = SymbolFactory.eINSTANCE.createIJavaTypeDescriptor2();
    descriptor.setTypeSignatureDelegate(typeSignature);
    IType type = TypeUtil.resolveType(javaProject, typeSignature);
    if (type != null)
    {
      descriptor.setType(type);
      try
      {
        ITypeHierarchy hierarchy = type.newSupertypeHierarchy(null);
        for (IType superclass : hierarchy.getAllSuperclasses(type))
        {
          descriptor.getSuperTypeSignatures().add(Signature.createTypeSignature(superclass.getFullyQualifiedName(), true));
        }
        for (IType superInterface : hierarchy.getAllSuperInterfaces(type))
        {
          descriptor.getInterfaceTypeSignatures().add(Signature.createTypeSignature(superInterface.getFullyQualifiedName(), true));
        }
      }
      catch (JavaModelException ex)
      {
        // the supertypes stay unknown
      }
    }
    return descriptor;
  }

  /**
   * The type of a value expression: known when the expression is a plain variable that the
   * symbol resolver of the context resolves; null otherwise.
   */
  public ValueType getValueTypeFromEL(String elText, IStructuredDocumentContext context, IFile file)
  {
    if (elText == null || context == null)
    {
      return null;
    }
    ISymbolContextResolver resolver = StructuredDocumentSymbolResolverFactory.getInstance().getSymbolContextResolver(context);
    if (resolver == null)
    {
      return null;
    }
    String[] parts = elText.trim().split("\\.");
    ISymbol symbol = resolver.getVariable(parts[0]);
    for (int i = 1; i < parts.length && symbol != null; i++)
    {
      symbol = resolver.getProperty(symbol, parts[i]);
    }
    if (!(symbol instanceof IObjectSymbol objectSymbol) || objectSymbol.getTypeDescriptor() == null)
    {
      return null;
    }
    ITypeDescriptor descriptor = objectSymbol.getTypeDescriptor();
    String signature = descriptor.getTypeSignature();
    if (signature == null)
    {
      return null;
    }
    return new ValueType(signature, Signature.getTypeArguments(signature),
            descriptor.getSuperTypeSignatures().toArray(new String[0]),
            descriptor.getInterfaceTypeSignatures().toArray(new String[0]));
  }
}
