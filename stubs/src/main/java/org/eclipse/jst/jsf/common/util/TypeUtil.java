// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.util;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

/** Finds Java types of a project by their signatures. */
public final class TypeUtil
{
  private TypeUtil()
  {
  }

  /** the type of the (resolved, dotted or slashed) signature in the project, or null */
  public static IType resolveType(IJavaProject javaProject, String typeSignature)
  {
    if (javaProject == null || typeSignature == null)
    {
      return null;
    }
    String erased = Signature.getTypeErasure(typeSignature);
    if (Signature.getArrayCount(erased) > 0)
    {
      erased = Signature.getElementType(erased);
    }
    String name = Signature.toString(erased).replace('/', '.');
    try
    {
      return javaProject.findType(name);
    }
    catch (JavaModelException ex)
    {
      return null;
    }
  }
}
