/*
 * Changes the superclass of each class declaration whose resolved superclass erases to a
 * configured type, and adds an import for the new type when none covers it. One Visitor pass
 * collects both the matching imports and the matching type declarations. edit then records the
 * import first and afterwards a replacement for each superclass, all through the shared
 * ASTRewrite. The reported count is one for an added import plus one for each replaced superclass.
 */
package ch.veltavan.ivy.java.conversion;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.ParameterizedType;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.TypeDeclaration;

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
    // For from type a.b.Base the pattern finds "extends" followed by whitespace and then either
    // Base or a.b.Base as a whole word; quoting makes the dots literal.
    super("Change base class "+fromType+" to "+toType, "\\b"+
      Pattern.quote("extends")+"\\s+("+
      Pattern.quote(fromType.simpleName())+"|"+
      Pattern.quote(fromType.qualifiedName())+")\\b");
    this.fromType = fromType;
    this.toType = toType;
  }
  
  @Override
  Edit edit(Rewrite rewrite) throws Exception
  {
    Visitor visitor = new Visitor();
    var rootNode = rewrite.rootNode();
    rootNode.accept(visitor);
    var changes = 0;
    // With no matching declaration, nothing is recorded and the count stays 0.
    if (!visitor.typeDeclarations.isEmpty())
    {
      // The import is added only when neither an on-demand import of the target's package nor an
      // exact single-type import of it was seen.
      if (visitor.importOnDemand == null && visitor.importQualified == null)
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

  private void addImport(Rewrite rewrite)
  {
    var importDecl = rewrite.ast().newImportDeclaration();
    importDecl.setName(toType.toQualifiedName(rewrite.ast()));
    var imports = rewrite.astRewrite().getListRewrite(rewrite.rootNode(), CompilationUnit.IMPORTS_PROPERTY);
    imports.insertLast(importDecl, null);
  }
  
  /**
   * The replacement is written with the target's simple name, which relies on the import that edit
   * found or added. A simple superclass is renamed; for example a.b.Base becomes Target. A
   * parameterized superclass keeps its type arguments, so Base<String> becomes Target<String>. Any
   * other kind of type node is left alone and returns 0.
   */
  private int changeBaseClass(Rewrite rewrite, TypeDeclaration typeDeclaration)
  {
    var superClass = typeDeclaration.getSuperclassType();
    // The copy keeps the type arguments of a parameterized superclass.
    var newSuperClass = ASTNode.copySubtree(rewrite.ast(), superClass);
    var toName = rewrite.ast().newName(toType.simpleName());
    if (newSuperClass instanceof SimpleType)
    {
      ((SimpleType)newSuperClass).setName(toName);
      rewrite.astRewrite().replace(superClass, newSuperClass, null);
      return 1;
    }
    if (newSuperClass instanceof ParameterizedType)
    {
      ((ParameterizedType)newSuperClass).setType(rewrite.ast().newSimpleType(toName));
      rewrite.astRewrite().replace(superClass, newSuperClass, null);
      return 1;
    }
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
      // Static imports bring in members, not the type itself, so they never count as covering it.
      if (node.isStatic())
      {
        return false;
      }
      if (node.isOnDemand())
      {
          // For example, import a.b.* covers target type a.b.Target.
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
      // Returning true even on the early exits keeps the visit going, so member types inside this
      // declaration are still checked.
      ITypeBinding resolveBinding = node.resolveBinding();
      if (resolveBinding == null)
      {
        return true;
      }
      if (resolveBinding.getSuperclass() == null)
      {
        return true;
      }
      // Erasure makes a generic superclass such as Base<String> compare as Base.
      if (fromType.hasQualifiedName(resolveBinding.getSuperclass().getErasure().getQualifiedName()))
      {
        typeDeclarations.add(node);
      }
      return true;
    }
  }
}
