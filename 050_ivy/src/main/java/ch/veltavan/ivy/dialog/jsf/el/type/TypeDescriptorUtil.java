package ch.veltavan.ivy.dialog.jsf.el.type;

import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IJavaListClass;

import org.apache.commons.lang3.Strings;
import org.eclipse.jdt.core.Signature;

/**
 * Util to transform ivy data class types and data class field types to java types.
 */
class TypeDescriptorUtil
{

  /**
   * @param ivyScriptTypeName the ivy data class type or data class field type
   * 
   * @return the java type name
   */
  static String toJavaTypeName(IIvyScriptClassRepository classRepository, String ivyScriptTypeName)
  {
    IIvyClass<?> clazz = classRepository.getIvyClassForName(ivyScriptTypeName);

    if ((clazz != null) && (clazz.getJavaClass() != null))
    {
      return clazz.getJavaClass().getName();
    }

    // Unknown names, and Ivy classes without a Java class, are returned as given.
    return ivyScriptTypeName;
  }

  /**
   * @param ivyScriptTypeName the ivy data class type or data class field type
   * 
   * @return the java type signature
   */
  public static String toJavaTypeSignature(IIvyScriptClassRepository classRepository, String ivyScriptTypeName)
  {
    IIvyClass<?> clazz = classRepository.getIvyClassForName(ivyScriptTypeName);

    if (clazz != null)
    {
      return toJavaTypeSignature(clazz);
    }

    // An unknown name is turned into a signature as it stands.
    return Signature.createTypeSignature(ivyScriptTypeName, true);
  }

  /**
   * @param clazz the ivy data class
   * 
   * @return the java type signature
   */
  private static String toJavaTypeSignature(IIvyClass<?> clazz)
  {
    if (clazz.getJavaClass() != null)
    {
      String signature = Signature.createTypeSignature(clazz.getJavaClass().getName(), true);

      // List classes get their member type as a type argument, so Java class "x.L" with member
      // "x.M" gives "Lx.L<Lx.M;>;". Nested lists are handled by the recursion.
      if (clazz instanceof IJavaListClass)
      {
        signature = Strings.CS.removeEnd(signature, ";");
        signature += "<";
        signature += toJavaTypeSignature(((IJavaListClass)clazz).getMemberClass());
        signature += ">;";
      }

      return signature;
    }

    // Without a Java class, the Ivy class name is used for the signature.
    return Signature.createTypeSignature(clazz.getName(), true);
  }
}
