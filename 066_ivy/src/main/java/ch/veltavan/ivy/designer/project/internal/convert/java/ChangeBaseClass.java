/*
 * Moves Java classes that extend one type over to another base type, keeping any type arguments. A
 * text pattern (the word extends followed by the old type's simple or qualified name) is given to
 * SearchAndEdit. edit() then uses the AST: the visitor records non-static imports that already
 * cover the new type and every type declaration whose resolved superclass erasure is the old type.
 * If any declaration matches and no covering import exists, a single-type import of the new type
 * is added. Each matching declaration then gets the new type's simple name as its superclass, and
 * the returned count includes the added import.
 */
package ch.veltavan.ivy.designer.project.internal.convert.java;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.ParameterizedType;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;

final class ChangeBaseClass extends SearchAndEdit
{
  private final JavaType fromType;
  private final JavaType toType;

  ChangeBaseClass(JavaRefactorings.ChangeBaseClassRefactoring changeBaseClass)
  {
    this(new JavaType(changeBaseClass.from()), new JavaType(changeBaseClass.to()));
  }
  
  private ChangeBaseClass(JavaType fromType, JavaType toType)
  {
    // Bounds such as <T extends Foo> also match this pattern, but only declarations whose resolved
    // superclass is the old type are changed.
    super("Change base class " + fromType + " to " + toType, 
            "\\b" + Pattern.quote("extends") + "\\s+(" + Pattern.quote(fromType.simpleName()) + "|" + Pattern.quote(fromType.qualifiedName()) + ")\\b");
    this.fromType = fromType;
    this.toType = toType;
  }

  @Override
  Edit edit(Rewrite rewrite) throws Exception
  {
    var visitor = new Visitor();
    var rootNode = rewrite.rootNode();
    rootNode.accept(visitor);
    
    // Example: one matching declaration and no covering import give 1 for the import plus 1 for
    // the superclass, so 2.
    int changes = 0;
    if (!visitor.typeDeclarations.isEmpty())
    {
      if ((visitor.importOnDemand != null) || (visitor.importQualified != null))
      {
        // Since we have an import of the package we do not need to do anything, we are fine.
      }
      else
      {
        addImport(rewrite);
        changes = 1;
      }
      
      for (var typeDeclaration : visitor.typeDeclarations)
      {
        changes += changeBaseClass(rewrite, typeDeclaration);
      }
    }
    
    return new Edit(message(), changes);
  }

  @SuppressWarnings("unchecked")
  private void addImport(Rewrite rewrite)
  {
    ImportDeclaration importDecl = rewrite.ast().newImportDeclaration();
    // The import uses the full qualified name, which makes the simple name written below resolve.
    importDecl.setName(toType.toQualifiedName(rewrite.ast()));
    ListRewrite imports = rewrite.astRewrite().getListRewrite(rewrite.rootNode(), CompilationUnit.IMPORTS_PROPERTY);
    // Appended after the existing imports, without sorting.
    imports.insertLast(importDecl, null);
  }

  private int changeBaseClass(Rewrite rewrite, TypeDeclaration typeDeclaration)
  {
    Type superClass = typeDeclaration.getSuperclassType();
    @SuppressWarnings("unchecked")
    var newSuperClass = ASTNode.copySubtree(rewrite.ast(), superClass);
    // Only the simple name is written, which relies on the import added or found earlier.
    Name toName = rewrite.ast().newName(toType.simpleName());
    if (newSuperClass instanceof SimpleType)
    {
      ((SimpleType)newSuperClass).setName(toName);
      rewrite.astRewrite().replace(superClass, newSuperClass, null);
      return 1;
    }
    // Only the base type is replaced, so extends Base<String> becomes extends NewBase<String> with
    // its arguments kept.
    if (newSuperClass instanceof ParameterizedType)
    {
      ((ParameterizedType)newSuperClass).setType(rewrite.ast().newSimpleType(toName));
      rewrite.astRewrite().replace(superClass, newSuperClass, null);
      return 1;
    }
    
    // Any other superclass type form is left unchanged and counts as no change.
    return 0;
  }
  
  private final class Visitor extends ASTVisitor
  {
    private ImportDeclaration importOnDemand;
    private ImportDeclaration importQualified;
    private final List<TypeDeclaration> typeDeclarations = new ArrayList<>();

    @Override
    public boolean visit(ImportDeclaration node)
    {
      // Static imports bring in members, not types, so they cannot cover the new type.
      if (node.isStatic())
      {
        return false;
      }
      
      if (node.isOnDemand())
      {
        // An on-demand import covers the new type only when its package is the new type's package.
        if (toType.hasSamePackage(node.getName()))
        {
          importOnDemand = node;
        }
        return false;
      }
      
      if (toType.hasQualifiedName(node.getName()))
      {
        importQualified = node;
      }
      return false;
    }
    
    @Override
    public boolean visit(TypeDeclaration node)
    {
      ITypeBinding resolveBinding = node.resolveBinding();
      // Without bindings the declaration cannot be matched; returning true still visits nested
      // types.
      if (resolveBinding == null)
      {
        return true;
      }
      
      // Null for interfaces and for java.lang.Object, neither of which has a superclass to
      // replace.
      if (resolveBinding.getSuperclass() == null)
      {
        return true;
      }
      
      // The erasure makes a parameterized superclass such as Base<String> compare as Base.
      if (fromType.hasQualifiedName(resolveBinding.getSuperclass().getErasure().getQualifiedName()))
      {
        typeDeclarations.add(node);
      }
      return true;
    }
  }
}
