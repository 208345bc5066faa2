package ch.veltavan.ivy.designer.java.doc;

import ch.veltavan.ivy.inscription.lsp.meta.scripting.ApiDocService;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

/**
 * Finds types and methods in one Java project for documentation lookup. findMethod matches by name
 * and exact parameter signature, first on the type itself and then on each directly declared
 * super-interface in declaration order. Superclasses and interfaces further up are not searched.
 */
class JdtElementFinder
{
  private final IJavaProject project;

  public JdtElementFinder(IJavaProject project)
  {
    this.project = project;
  }

  public Optional<IType> findType(String type) throws JavaModelException
  {
    return Optional.ofNullable(project.findType(type));
  }

  public Optional<IMethod> findMethod(IType type, ApiDocService.Signature function) throws JavaModelException
  {
    // No function, or an empty one, means no method is wanted, so JdtApiDocService falls back to
    // the type's documentation.
    if (function == null || function.isEmpty())
    {
      return Optional.empty();
    }
    Optional<IMethod> method = matchMethod(type, function);
    if (method.isPresent())
    {
      return method;
    }
    for (var parent : type.getSuperInterfaceNames())
    {
      // A parent that findType cannot resolve yields empty, and the loop moves on to the next
      // interface.
      var pMatch = findType(parent).flatMap(p -> matchMethod(p, function));
      if (pMatch.isPresent())
      {
        return pMatch;
      }
    }
    return Optional.empty();
  }

  private Optional<IMethod> matchMethod(IType type, ApiDocService.Signature function)
  {
    List<String> params = function.paramTypes();
    String[] jdtParams = toJdtParams(params);
    try
    {
      return Stream.of(type.getMethods())
              .filter(m -> Objects.equals(m.getElementName(), function.name()))
              .filter(m -> Objects.deepEquals(m.getParameterTypes(), jdtParams))
              .findAny();
    }
    catch (JavaModelException ex)
    {
      JdtApiDocService.LOGGER.error("Failed to find method " + function, ex);
      return Optional.empty();
    }
  }

  private static String[] toJdtParams(List<String> paraDecl)
  {
    return paraDecl.stream()
            .map(fqType -> Signature.createTypeSignature(fqType, true))
            .toArray(String[]::new);
  }

}
