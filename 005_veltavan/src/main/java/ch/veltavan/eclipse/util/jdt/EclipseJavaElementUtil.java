package ch.veltavan.eclipse.util.jdt;

import ch.veltavan.log.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

/**
 * Finds the JDT elements of a Java project that belong to reflected Java members.
 */
public final class EclipseJavaElementUtil
{
  private static final Logger LOGGER = Logger.getClassLogger(EclipseJavaElementUtil.class);

  private EclipseJavaElementUtil()
  {
  }

  /**
   * Finds the JDT method (or constructor) of a reflected method or constructor on the class path of
   * the given project.
   *
   * @param javaProject the project whose class path is searched
   * @param executable the reflected method or constructor
   * @return the JDT method, or null if the declaring type or the method is not found
   */
  public static IMethod getJdtMethod(IJavaProject javaProject, Executable executable)
  {
    if (javaProject == null || executable == null)
    {
      return null;
    }
    // anonymous and local classes have no name to look them up by
    String typeName = executable.getDeclaringClass().getCanonicalName();
    if (typeName == null)
    {
      return null;
    }
    try
    {
      IType type = javaProject.findType(typeName);
      if (type == null)
      {
        return null;
      }
      String methodName = executable instanceof Constructor ? type.getElementName() : executable.getName();
      Class<?>[] parameterTypes = executable.getParameterTypes();
      for (IMethod method : type.getMethods())
      {
        if (method.getElementName().equals(methodName)
                && method.isConstructor() == (executable instanceof Constructor)
                && parametersMatch(method.getParameterTypes(), parameterTypes))
        {
          return method;
        }
      }
    }
    catch (JavaModelException ex)
    {
      LOGGER.debug("Could not look up the JDT element of " + executable, ex);
    }
    return null;
  }

  /**
   * Compares the parameters by the simple names of their erased types, as the signatures of source
   * types are not resolved. A type variable matches every reference
   * type (of the same array dimension).
   */
  private static boolean parametersMatch(String[] signatures, Class<?>[] parameterTypes)
  {
    if (signatures.length != parameterTypes.length)
    {
      return false;
    }
    for (int i = 0; i < signatures.length; i++)
    {
      String erasure = Signature.getTypeErasure(signatures[i]);
      String elementType = Signature.getElementType(erasure);
      if (Signature.getTypeSignatureKind(elementType) == Signature.TYPE_VARIABLE_SIGNATURE)
      {
        Class<?> parameterType = parameterTypes[i];
        for (int dim = Signature.getArrayCount(erasure); dim > 0 && parameterType.isArray(); dim--)
        {
          parameterType = parameterType.getComponentType();
        }
        if (parameterType.isPrimitive())
        {
          return false;
        }
        continue;
      }
      String simpleName = Signature.getSimpleName(Signature.toString(erasure));
      if (!simpleName.equals(parameterTypes[i].getSimpleName()))
      {
        return false;
      }
    }
    return true;
  }
}
