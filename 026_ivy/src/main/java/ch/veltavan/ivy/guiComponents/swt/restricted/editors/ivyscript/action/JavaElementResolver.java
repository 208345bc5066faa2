/*
 * Finds the JDT element for a Java class and, optionally, one of its methods. The type is looked
 * up in the project's Java model by the class's getName() when the resolver is built.
 * getJavaElement returns that type when no method name is given. Otherwise it returns the method
 * whose parameter signatures match, falling back to the type's supertypes when the type itself
 * does not declare it. Parameter classes become JDT type signatures, with wrapper classes mapped
 * to their primitive.
 */
package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action;

import java.util.Arrays;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

/**
 * Resolves a ivyScript hyperlink from the parser api to a real JDT element.
 */
public class JavaElementResolver {

  /**
   * Null when the project has no type of that name; a blank method name then yields null.
   */
  private final IType jdtType;

  private IJavaProject javaProject;

  public JavaElementResolver(IProject project, Class<?> javaClass) throws JavaModelException {
    javaProject = JavaCore.create(project);
    jdtType = javaProject.findType(javaClass.getName());
  }

  public IMember getJavaElement(String methodName, Class<?>... methodParams) throws JavaModelException {
    if (StringUtils.isBlank(methodName)) {
      return jdtType;
    }

    IMethod method = getMethod(methodName, methodParams);
    // getMethod only builds a handle; exists() tells whether the type really declares that method.
    if (method.exists()) {
      return method;
    }

    // else: looking in the superTypes until the methodName is found
    ITypeHierarchy supertypeHierarchy = jdtType.newSupertypeHierarchy(new NullProgressMonitor());
    // The first supertype whose findMethods reports a match, by name and parameter signatures,
    // wins. If none matches, the result is null.
    for (IType superType : supertypeHierarchy.getAllSupertypes(jdtType)) {
      IMethod[] methods = superType.findMethods(method);
      if (methods != null && methods.length > 0) {
        return methods[0];
      }
    }
    return null;
  }

  private IMethod getMethod(String methodName, Class<?>... methodParams) {
    String[] parameters = Arrays.stream(methodParams)
        .map(param -> getParameterSignature(param))
        .toArray(String[]::new);
    return jdtType.getMethod(methodName, parameters);
  }

  private String getParameterSignature(Class<?> param) {
    // A wrapper becomes its primitive signature. For example, Integer maps to int and then to "I",
    // so it matches a method declared with int.
    if (ClassUtils.isPrimitiveWrapper(param)) {
      return Signature.createTypeSignature(ClassUtils.wrapperToPrimitive(param).getCanonicalName(), true);
    }
    // Types found as resolved or binary get a resolved signature of the form "L…;". All others get
    // an unresolved "Q…;" signature.
    return Signature.createTypeSignature(param.getCanonicalName(), isResolved(param.getName()));
  }

  private boolean isResolved(String paramName) {
    try {
      // A lookup failure, like a missing type, counts as not resolved.
      IType findType = javaProject.findType(paramName);
      return findType != null && (findType.isResolved() || findType.isBinary());
    }
    catch (JavaModelException ex) {
      return false;
    }
  }

}
