package ch.veltavan.ivy.dialog.jsf.el.symbol;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jst.jsf.context.symbol.IJavaTypeDescriptor2;
import org.eclipse.jst.jsf.context.symbol.IObjectSymbol;
import org.eclipse.jst.jsf.context.symbol.ISymbol;
import org.eclipse.jst.jsf.context.symbol.ITypeDescriptor;

/**
 * Replaces generic type descriptors of JSF symbols by the type erasure of the generic type.
 */
public class FixWrongGenericsTypeDescriptors
{

  /**
   * fixes the generic type descriptor of a JSF symbol
   */
  public static final ISymbol fixGenerics(ISymbol baseSymbol, ISymbol symbol)
  {
    // Null or non-object symbols are returned unchanged.
    if ((baseSymbol instanceof IObjectSymbol) && (symbol instanceof IObjectSymbol))
    {
      return fixGenerics((IObjectSymbol) baseSymbol, (IObjectSymbol) symbol);
    }
    return symbol;
  }

  /**
   * fixes the generic type descriptors of the given JSF symbols in place
   */
  public static ISymbol[] fixGenerics(ISymbol baseSymbol, ISymbol[] symbols)
  {
    // Descriptors are changed in place, and the same array is returned. The single-symbol result
    // is ignored because it is the same instance.
    for (ISymbol symbol : symbols)
    {
      FixWrongGenericsTypeDescriptors.fixGenerics(baseSymbol, symbol);
    }
    return symbols;
  }

  /**
   * fixes the type descriptor of a JSF symbol whose type signature is generic
   */
  @SuppressWarnings("restriction")
  private static final IObjectSymbol fixGenerics(IObjectSymbol baseSymbol, IObjectSymbol symbol)
  {
    ITypeDescriptor typeDescriptor = symbol.getTypeDescriptor();
    String typeSignature = typeDescriptor.getTypeSignature();
    // A signature without '<' carries no type arguments, so nothing needs replacing.
    if (typeSignature.indexOf('<') < 0)
    {
      return symbol;
    }

    // replace generic type by its type erasure
    if (typeDescriptor instanceof IJavaTypeDescriptor2)
    {
      // For example, "Ljava.util.List<Ljava.lang.String;>;" becomes "Ljava.util.List;". It is
      // resolved in the base symbol's type context, and if that fails the descriptor stays
      // untouched.
      String typeErasureSignature = Signature.getTypeErasure(typeSignature);
      IType type = baseSymbol.getTypeDescriptor().resolveType(typeErasureSignature);
      if (type != null)
      {
        ((IJavaTypeDescriptor2)typeDescriptor).setType(type);
        typeDescriptor.setTypeSignatureDelegate(typeErasureSignature);
      }
    }
    return symbol;
  }
}
