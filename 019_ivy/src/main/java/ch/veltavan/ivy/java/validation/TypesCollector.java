/*
 * Collects the types reachable from one Java element. getTypesInJavaElement wraps the element in
 * an array, and addTypesOfJavaElements dispatches on element kind. Package fragment roots and
 * fragments recurse into their children, and compilation units add their top-level types. Class
 * files add their type only if it is named and not nested, a type element is added as it is, and
 * every other kind is ignored. All results go into one shared list in traversal order, and
 * duplicates are kept.
 */
package ch.veltavan.ivy.java.validation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IOrdinaryClassFile;
import org.eclipse.jdt.core.IParent;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

class TypesCollector {

  static List<IType> getTypesInJavaElement(IJavaElement javaElement) throws JavaModelException {
    List<IType> types = new ArrayList<>();
    addTypesOfJavaElements(new IJavaElement[] { javaElement }, types);
    return types;
  }

  private static void addTypesOfJavaElements(IJavaElement[] javaElements, List<IType> types) throws JavaModelException {
    for (IJavaElement javaElement : javaElements) {
      switch (javaElement.getElementType()) {
        case IJavaElement.PACKAGE_FRAGMENT_ROOT:
        case IJavaElement.PACKAGE_FRAGMENT: 
          addPackageFragmentTypes(types, (IParent) javaElement);
          break;

        case IJavaElement.COMPILATION_UNIT:
          addCompilationUnitTypes(types, javaElement);
          break;

        case IJavaElement.CLASS_FILE:
          addClassFileTypes(types, javaElement);
          break;

        case IJavaElement.TYPE:
          types.add((IType) javaElement);
          break;

        default:
          break;
      }
    }
  }

  private static void addClassFileTypes(List<IType> types, IJavaElement javaElement) {
    // Only ordinary class files expose a single type through getType; other class file kinds add
    // nothing.
    if (javaElement instanceof IOrdinaryClassFile) {
      IType classType = ((IOrdinaryClassFile) javaElement).getType();
      // For a class file such as Outer$Inner.class, the type has a declaring type and is skipped,
      // so only top-level types such as Outer are added.
      if (isNotAnonymousClass(classType)
              && isNotInnerClass(classType)) {
        types.add(classType);
      }
    }
  }

  private static void addCompilationUnitTypes(List<IType> types, IJavaElement javaElement) throws JavaModelException {
    // getTypes returns only the unit's top-level types, so nested types in source are not added.
    types.addAll(Arrays.asList(((ICompilationUnit) javaElement).getTypes()));
  }

  private static void addPackageFragmentTypes(List<IType> types, IParent javaParent) throws JavaModelException {
    // Children are fetched only when present, and each child goes back through the same dispatch,
    // so a root recurses into its fragments and then into their units and class files.
    if (javaParent.hasChildren()) {
      IJavaElement[] children = javaParent.getChildren();
      addTypesOfJavaElements(children, types);
    }
  }
  
  private static boolean isNotAnonymousClass(IType classType) {
    // Anonymous types have an empty element name.
    if (classType.getElementName().length() != 0) {
      return true;
    }
    return false;
  }

  private static boolean isNotInnerClass(IType classType) {
    if (classType.getDeclaringType() == null) {
      return true;
    }
    return false;
  }

}
