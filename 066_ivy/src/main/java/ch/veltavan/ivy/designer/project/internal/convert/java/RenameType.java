/*
 * Renames references to one type in a Java compilation unit. A visitor records the single-type
 * import of the old type, a wildcard import of its package, and qualified or simple type names
 * found in type positions and annotation names. edit then applies four rewrite steps and sums
 * their counts into one Edit. Simple names are collected only while no import of another type with
 * the same simple name has been seen; imports come before the type body, so that import is seen
 * first. When the package changes and the old type is reached through a wildcard import, an
 * explicit import of the new type is inserted after that wildcard.
 */
package ch.veltavan.ivy.designer.project.internal.convert.java;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.MarkerAnnotation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;

final class RenameType extends SearchAndEdit
{
  private final JavaType fromType;
  private final JavaType toType;

  RenameType(JavaRefactorings.RenameTypeRefactoring renameType)
  {
    this(new JavaType(renameType.from()), new JavaType(renameType.to()));
  }

  private RenameType(JavaType fromType, JavaType toType)
  {
    // The search pattern is the old simple name between word boundaries, so renaming a.Foo matches
    // Foo but not FooBar.
    super("Rename "+fromType+" to "+toType,
            "\\b"+Pattern.quote(fromType.simpleName())+"\\b");
    this.fromType = fromType;
    this.toType = toType;
  }

  @Override
  Edit edit(Rewrite rewrite) throws Exception
  {
    var visitor = new Visitor();
    var rootNode = rewrite.rootNode();
    rootNode.accept(visitor);
    
    var changes = changeQualifiedImport(rewrite, visitor);
    changes += addMissingQualifiedImport(rewrite, visitor);
    changes += changeTypeWithQualifiedName(rewrite, visitor);
    changes += changeTypeWithSimpleName(rewrite, visitor);

    return new Edit(message(), changes);
  }

  private int changeQualifiedImport(Rewrite rewrite, Visitor visitor)
  {
    if (visitor.importQualified != null)
    {
      var importDecl = rewrite.ast().newImportDeclaration();
      importDecl.setName(toType.toQualifiedName(rewrite.ast()));
      rewrite.astRewrite().replace(visitor.importQualified, importDecl, null);
      return 1;
    }
    return 0;
  }

  private int addMissingQualifiedImport(Rewrite rewrite, Visitor visitor)
  {
    // Example: moving a.Foo to b.Foo in a file with import a.* and a use of Foo adds import b.Foo
    // after the wildcard. The simple names stay, because only the package changed.
    if (visitor.importOnDemand != null && 
            !visitor.typeSimpleNameNodes.isEmpty() &&
            packageChanged())
    {
      var importDecl = rewrite.ast().newImportDeclaration();
      importDecl.setName(toType.toQualifiedName(rewrite.ast()));
      var imports = rewrite.astRewrite().getListRewrite(
              rewrite.rootNode(), CompilationUnit.IMPORTS_PROPERTY);
      imports.insertAfter(importDecl, visitor.importOnDemand, null);
      return 1;
    }
    return 0;
  }

  private int changeTypeWithQualifiedName(Rewrite rewrite, Visitor visitor)
  {
    for (var name : visitor.typeQualifiedNameNodes)
    {
      var newName = toType.toQualifiedName(rewrite.ast());
      rewrite.astRewrite().replace(name, newName, null);
    }
    return visitor.typeQualifiedNameNodes.size();
  }

  private int changeTypeWithSimpleName(Rewrite rewrite, Visitor visitor)
  {
    // If only the package changed, the replaced or added import keeps unqualified uses valid, so
    // nothing is replaced here.
    if (simpleNameChanged())
    {
      for (var name : visitor.typeSimpleNameNodes)
      {
        var newName = toType.toSimpleName(rewrite.ast());
        rewrite.astRewrite().replace(name, newName, null);
      }
      return visitor.typeSimpleNameNodes.size();
    }
    return 0;
  }

  private boolean packageChanged()
  {
    return !fromType.hasSamePackage(toType);
  }
  
  private boolean simpleNameChanged()
  {
    return !fromType.hasSameSimpleName(toType);
  }

  private final class Visitor extends ASTVisitor
  {
    private ImportDeclaration importOnDemand;
    private ImportDeclaration importQualified;
    private boolean importsOtherTypeWithSameSimpleName;
    private final List<Name> typeSimpleNameNodes = new ArrayList<>();
    private final List<Name> typeQualifiedNameNodes = new ArrayList<>();
    
    @Override
    public boolean visit(ImportDeclaration node)
    {
      // Static imports name members, not the type, so they are ignored.
      if (node.isStatic())
      {
        return false;
      }

      if (node.isOnDemand())
      {
        // For a.Foo, import a.* is remembered as the anchor for inserting the new import.
        if (fromType.hasSamePackage(node.getName()))
        {
          importOnDemand = node;
        }
        return false;
      }

      if (fromType.hasQualifiedName(node.getName()))
      {
        importQualified = node;
      }
      else if (node.getName().isQualifiedName() &&
              fromType.hasSimpleName(((QualifiedName) node.getName()).getName()))
      {
        importsOtherTypeWithSameSimpleName = true;
      }
      return false;
    }

    @Override
    public boolean visit(SimpleType node)
    {
      return visit(node.getName());
    }

    @Override
    public boolean visit(MarkerAnnotation node)
    {
      return visit(node.getTypeName());
    }

    /**
     * Normal and single-member annotations return true, so their member values, which may hold
     * further type references, are still visited.
     */
    @Override
    public boolean visit(NormalAnnotation node)
    {
      visit(node.getTypeName());
      return true;
    }

    @Override
    public boolean visit(SingleMemberAnnotation node)
    {
      visit(node.getTypeName());
      return true;
    }

    /**
     * The false result, passed back by the SimpleType and marker annotation visits, stops descent
     * into the name. The segments of a qualified name are therefore not checked again as simple
     * names.
     */
    private boolean visit(Name name)
    {
      if (name.isQualifiedName())
      {
        if (fromType.hasQualifiedName(name))
        {
          typeQualifiedNameNodes.add(name);
        }
        return false;
      }

      if (!importsOtherTypeWithSameSimpleName && fromType.hasSimpleName(name))
      {
        typeSimpleNameNodes.add(name);
      }
      return false;
    }
  }
}
