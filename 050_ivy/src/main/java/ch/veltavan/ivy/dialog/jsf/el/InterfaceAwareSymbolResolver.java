/*
 * Expands one EL symbol into the symbols to search for members. getSymbols returns the base symbol
 * first and, when its Java type is an interface, adds one synthesized scalar symbol per interface
 * signature listed by its type descriptor; every other symbol comes back alone and null gives an
 * empty stream. Resolvers walk this stream so that members declared on super-interfaces are also
 * found.
 */
package ch.veltavan.ivy.dialog.jsf.el;

import ch.veltavan.ivy.dialog.jsf.el.symbol.ImprovedJSFSymbolFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jst.jsf.context.symbol.ERuntimeSource;
import org.eclipse.jst.jsf.context.symbol.IJavaTypeDescriptor2;
import org.eclipse.jst.jsf.context.symbol.IObjectSymbol;
import org.eclipse.jst.jsf.context.symbol.ISymbol;
import org.eclipse.jst.jsf.context.symbol.ITypeDescriptor;

/**
 * Symbol resolver which will consider the current symbol and all of its interfaces.
 */
class InterfaceAwareSymbolResolver
{

  private final ImprovedJSFSymbolFactory symbolFactory;

  /**
   * Uses a new ImprovedJSFSymbolFactory; the other constructor lets callers supply one.
   */
  InterfaceAwareSymbolResolver()
  {
    this(new ImprovedJSFSymbolFactory());
  }

  InterfaceAwareSymbolResolver(ImprovedJSFSymbolFactory symbolFactory)
  {
    this.symbolFactory = symbolFactory;
  }

  <T extends ISymbol> Stream<T> getSymbols(T base)
  {
    IObjectSymbol baseObject;
    if (base instanceof IObjectSymbol)
    {
      baseObject = (IObjectSymbol) base;
      ITypeDescriptor typeDescriptor = baseObject.getTypeDescriptor();
      if (typeDescriptor == null || !(typeDescriptor instanceof IJavaTypeDescriptor2))
      {
        return Stream.of(base);
      }
      
      IType type = ((IJavaTypeDescriptor2) typeDescriptor).getType();
      if (isNotInterface(type))
      {
        return Stream.of(base);
      }

      // The base comes first, so callers that take the first match prefer members of the declared
      // type.
      return Stream.concat(Stream.of(base),
          getSuperTypeSignatures(typeDescriptor).stream()
              .map(typeSignature -> createSymbol(base, typeSignature, type)));
    }
    else if (base == null)
    {
      return Stream.empty();
    }    
    return Stream.of(base);
  }

  private boolean isNotInterface(IType type)
  {
    // A null type is treated like a class, so no extra symbols are built; a JavaModelException
    // from isInterface is rethrown unchecked.
    try
    {
      if (type == null)
      {
        return true;
      }
      return !type.isInterface();
    }
    catch (JavaModelException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  private List<String> getSuperTypeSignatures(ITypeDescriptor typeDescriptor)
  {
    // Copies the list before removing the type's own signature, so the descriptor's list is left
    // untouched; only the first equal entry is removed.
    List<String> interfaceTypeSignatures = new ArrayList<>(typeDescriptor.getInterfaceTypeSignatures());
    interfaceTypeSignatures.remove(typeDescriptor.getTypeSignature());
    return interfaceTypeSignatures;
  }
  
  @SuppressWarnings("unchecked")
  private <T extends ISymbol> T createSymbol(T base, String typeSignature, IType type)
  {
    // The new symbol keeps the base name and uses the Java project of the base type, so each
    // signature is resolved in that same project.
    return (T) symbolFactory.createScalarSymbol(base.getName(), typeSignature, ERuntimeSource.TAG_INSTANTIATED_SYMBOL_LITERAL,
              type.getJavaProject());
  }

}
