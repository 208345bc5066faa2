package ch.veltavan.ivy.dialog.jsf.el.symbol;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jst.jsf.common.internal.types.ValueType;
import org.eclipse.jst.jsf.common.util.TypeUtil;

/**
 * This class resolves, if possible, the element type of Collections, Lists, etc. out of
 * the given generic information.
 */
class GenericsElementTypeResolver
{
  /**
   * JDT marks unresolved (source) class signatures with a leading 'Q'.
   */
  private static final String UNRESOLVED = "Q";
  private static final String RESOLVED_OBJECT_SIGNATURE = Signature.createTypeSignature(Object.class.getName(), true);
  private static final String UNRESOLVED_OBJECT_SIGNATURE = Signature.createTypeSignature(Object.class.getSimpleName(), false);
  /**
   * Both the resolved and unresolved forms of Object count as "no specific argument", so the
   * declared bound is used instead.
   */
  private static final List<String> OBJECT_SIGNATURES = Arrays.asList(RESOLVED_OBJECT_SIGNATURE, UNRESOLVED_OBJECT_SIGNATURE);
  private final String genericBaseType;
  private final IJavaProject javaProject;

  public GenericsElementTypeResolver(String genericBaseType, IJavaProject javaProject)
  {
    this.genericBaseType = genericBaseType;
    this.javaProject = javaProject;
  }

  /**
   * Resolves the element type of the given value type, i.e. the first type argument
   * of the given generic base type as seen from the value type.
   * If nothing found, return the Object type.
   */
  public static String resolve(ValueType valueType, String baseGenericType, IJavaProject javaProject)
  {
    return new GenericsElementTypeResolver(baseGenericType, javaProject).resolve(valueType);
  }

  /**
   * Resolves the element type for the given valueType.
   * If nothing found, return the Object type.
   */
  private String resolve(ValueType valueType)
  {
    try
    {
      // An unresolvable hierarchy and a Java model error both fall back to the Object signature.
      String elementType = resolve(valueType.getSignature(), valueType.getTypeArguments());
      if (elementType == null)
      {
        return "Ljava.lang.Object;";
      }
      return elementType;
    }
    catch (JavaModelException e)
    {
      return "Ljava.lang.Object;";
    }
  }

  /**
   * Resolves recursively the element type for the given parameters
   *
   * @param typeSignature
   * @param concreteTypeParameterSignatures
   * @return the element type or null if it could not be resolved
   * @throws JavaModelException
   */
  private String resolve(String typeSignature, String[] concreteTypeParameterSignatures) throws JavaModelException
  {
    // The recursion ends at the generic base type. Its first type argument, already substituted on
    // the way up, is the element type.
    if (typeSignature.equals(genericBaseType))
    {
      return getFirstTypeParameterSignature(concreteTypeParameterSignatures);
    }
    // The superclass is searched before the interfaces, depth first. The first branch that yields
    // a type wins.
    IType type = TypeUtil.resolveType(javaProject, typeSignature);
    if (type == null)
    {
      return null;
    }
    String superClass = type.getSuperclassTypeSignature();
    if (superClass != null)
    {
      String elementType = resolveSuperType(superClass, type, concreteTypeParameterSignatures);
      if (elementType != null)
      {
        return elementType;
      }
    }
    for (String interfaceClass : type.getSuperInterfaceTypeSignatures())
    {
      String elementType = resolveSuperType(interfaceClass, type, concreteTypeParameterSignatures);
      if (elementType != null)
      {
        return elementType;
      }
    }
    return null;
  }

  private String resolveSuperType(String superTypeSignature, IType type, String[] concreteTypeParameterSignatures) throws JavaModelException
  {
    // Source signatures are unqualified (for example "QList<QE;>;"), so the erasure and the
    // arguments are qualified in the context of the declaring type before comparison.
    String rawSuperTypeSignature = Signature.getTypeErasure(superTypeSignature);
    String[] superTypeTypeParameterSignatures = Signature.getTypeArguments(superTypeSignature);

    rawSuperTypeSignature = toQualifiedSignature(rawSuperTypeSignature, type);
    superTypeTypeParameterSignatures = toQualifiedSignatures(superTypeTypeParameterSignatures, type);

    // Type variables of the declaring type are replaced by the concrete arguments passed down. A
    // null result abandons this branch only.
    superTypeTypeParameterSignatures = replaceTypeVariableWithConcretType(superTypeTypeParameterSignatures, concreteTypeParameterSignatures, type);
    if (superTypeTypeParameterSignatures == null)
    {
      return null;
    }
    return resolve(rawSuperTypeSignature, superTypeTypeParameterSignatures);
  }

  /**
   * The given array is modified in place.
   */
  private String[] replaceTypeVariableWithConcretType(String[] superTypeParameterSignatures, String[] concreteTypeParameterSignatures, IType type) throws JavaModelException
  {
    String[] typeParameterDeclarationSignatures = type.getTypeParameterSignatures();

    for (int pos = 0; pos < superTypeParameterSignatures.length; pos++)
    {
      String superTypeTypeVariable = getTypeVariableName(superTypeParameterSignatures[pos]);
      if (superTypeTypeVariable != null)
      {
        int declarationPos = findDeclarationPositionOfTypeVariable(superTypeTypeVariable, typeParameterDeclarationSignatures);
        // A variable not declared by this type is left unchanged.
        if (declarationPos >= 0)
        {
          String typeParameterSignature = evaluateConcreteTypeParameterSignature(
                  declarationPos,
                  concreteTypeParameterSignatures,
                  typeParameterDeclarationSignatures);
          if (typeParameterSignature == null)
          {
            return null;
          }
          superTypeParameterSignatures[pos] = typeParameterSignature;
        }
      }
    }
    return superTypeParameterSignatures;
  }

  /**
   * Evaluates the parameter signature of a generic type. If no concrete type or the Object type
   * is given, the declared bound of the type parameter is used.
   */
  private String evaluateConcreteTypeParameterSignature(
          int parameterPosition,
          String[] concreteTypeParameterSignatures,
          String[] typeParameterDeclarationSignatures)
  {
    String concreteTypeParameterSignature = null;
    // A raw use or a shorter argument list counts as "no concrete argument" for this position.
    if (parameterPosition >= 0 && parameterPosition < concreteTypeParameterSignatures.length)
    {
      concreteTypeParameterSignature = concreteTypeParameterSignatures[parameterPosition];
    }
    // Only the first bound is used; for <T extends Number & Comparable<T>> that is Number. An
    // unbounded parameter yields no bound.
    String[] declaredBounds = Signature.getTypeParameterBounds(typeParameterDeclarationSignatures[parameterPosition]);
    String declaredBoundSignature = null;
    if (declaredBounds != null && declaredBounds.length > 0)
    {
      declaredBoundSignature = declaredBounds[0];
    }
    return evaluateMoreSpecificType(concreteTypeParameterSignature, declaredBoundSignature);
  }

  /**
   * Returns the more specific type of the provided arguments or null
   * if both are null.
   * @param concreteTypeParameterSignature
   * @param declaredBoundSignature
   * @return the more specific type signature
   */
  private String evaluateMoreSpecificType(String concreteTypeParameterSignature, String declaredBoundSignature)
  {
    if (concreteTypeParameterSignature == null && declaredBoundSignature == null)
    {
      return null;
    }

    boolean noTypeParameterSpecified = concreteTypeParameterSignature == null;
    if (noTypeParameterSpecified)
    {
      return declaredBoundSignature;
    }

    // If an Object argument meets a parameter without a bound, null is returned and the branch is
    // dropped.
    boolean wildcardTypeParameterSpecified = OBJECT_SIGNATURES.contains(concreteTypeParameterSignature);
    if (wildcardTypeParameterSpecified)
    {
      return declaredBoundSignature;
    }
    return concreteTypeParameterSignature;
  }

  private int findDeclarationPositionOfTypeVariable(String typeVar, String[] typeParameterDeclarationSignatures)
  {
    for (int declarationPos = 0; declarationPos < typeParameterDeclarationSignatures.length; declarationPos++)
    {
      String declaredVarName = Signature.getTypeVariable(typeParameterDeclarationSignatures[declarationPos]);
      if (declaredVarName.equals(typeVar))
      {
        return declarationPos;
      }
    }
    return -1;
  }

  private String getTypeVariableName(String typeParameterSignature)
  {
    // Source signatures may show a type variable as an unresolved class, such as "QE;". Any 'Q'
    // name is taken here but only matters if this type declares it.
    if (Signature.getTypeSignatureKind(typeParameterSignature) == Signature.TYPE_VARIABLE_SIGNATURE)
    {
      return Signature.toString(typeParameterSignature);
    }
    else if (Signature.getTypeSignatureKind(typeParameterSignature) == Signature.CLASS_TYPE_SIGNATURE
            && typeParameterSignature.startsWith(UNRESOLVED))
    {
      return Signature.toString(typeParameterSignature);
    }
    else
    {
      return null;
    }
  }

  /**
   * Returns the first type parameter of the provided {@code typeParameterSignatures}. Returns
   * null if no first type parameter exists.
   */
  private String getFirstTypeParameterSignature(String[] typeParameterSignatures)
  {
    if (typeParameterSignatures != null && typeParameterSignatures.length > 0)
    {
      return typeParameterSignatures[0];
    }
    else
    {
      return null;
    }
  }

  /**
   * Normalizes erased unqualified type references to fully qualified type references.
   *
   * @param unqualifiedTypeSignature The signature (e.g. <code>QA;</code>)
   * @param typeContext The type in whom context the signature should be qualified
   * @return The fully qualified signature (e.g. <code>Lp.A;</code>) or the unqualified signature if within
   * the type context the signature is not resolvable
   */
  private String toQualifiedSignature(String unqualifiedTypeSignature, IType typeContext)
  {
    // Without a context, no lookup is possible, so the signature is returned as given.
    if (typeContext == null)
    {
      return unqualifiedTypeSignature;
    }

    String qualifier = Signature.getSignatureQualifier(unqualifiedTypeSignature);
    // An already qualified signature needs no lookup.
    if (qualifier.length() > 0)
    {
      return unqualifiedTypeSignature;
    }

    // For "[QList<QE;>;", the element type is "QList<QE;>;", the erasure is "QList;", the simple
    // name is "List", the generic simple name is "List<E>", and dim is 1.
    String elementType = Signature.getElementType(unqualifiedTypeSignature);
    String erasure = Signature.getTypeErasure(elementType);
    String simpleName = Signature.getSignatureSimpleName(erasure);
    String genericSimpleName = Signature.getSignatureSimpleName(elementType);
    int dim = Signature.getArrayCount(unqualifiedTypeSignature);
    try
    {
      // resolveType returns package and type-name pairs. The package of the first match becomes
      // the qualifier. No match or an error keeps it empty, which returns the input unchanged.
      String[][] strings = typeContext.resolveType(simpleName);
      if (strings != null && strings.length > 0)
      {
        qualifier = strings[0][0];
      }
    }
    catch (JavaModelException e)
    {
      // leave qualifier unchanged
    }

    if (qualifier.length() == 0)
    {
      return unqualifiedTypeSignature;
    }

    String qualifiedType = Signature.toQualifiedName(new String[] { qualifier, genericSimpleName });
    String qualifiedSignature = Signature.createTypeSignature(qualifiedType, true);
    return Signature.createArraySignature(qualifiedSignature, dim);
  }

  /** @see #toQualifiedSignature(String, IType) */
  private String[] toQualifiedSignatures(String[] typeParameterSignatures, IType typeContext)
  {
    // Each entry is replaced in place, and the same array is returned.
    for (int pos = 0; pos < typeParameterSignatures.length; pos++)
    {
      typeParameterSignatures[pos] = toQualifiedSignature(typeParameterSignatures[pos], typeContext);
    }
    return typeParameterSignatures;
  }
}
