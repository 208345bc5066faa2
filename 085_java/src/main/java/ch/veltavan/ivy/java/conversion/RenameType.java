/*
 * Renames a type, given by its qualified name, within one compilation unit. A visitor first
 * records the matching import declarations and the qualified and simple name nodes that refer to
 * the old type, then edit rewrites them through the ASTRewrite. Single-type imports are swapped,
 * and an explicit import is added when a wildcard import of the old package would no longer cover
 * the new type. Qualified references always get the new qualified name, simple references only
 * when the simple name differs, and the returned count sums all these changes.
 */
package ch.veltavan.ivy.java.conversion;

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
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;

final class RenameType extends SearchAndEdit {

  private final JavaType fromType;
  private final JavaType toType;

  RenameType(JavaRefactorings.RenameTypeRefactoring renameType) {
    this(new JavaType(renameType.from()), new JavaType(renameType.to()));
  }

  private RenameType(JavaType fromType, JavaType toType) {
    // The search pattern matches the old simple name as a whole word.
    super("Rename " + fromType + " to " + toType, "\\b" + Pattern.quote(fromType.simpleName()) + "\\b");
    this.fromType = fromType;
    this.toType = toType;
  }

  @Override
  Edit edit(Rewrite rewrite) throws Exception {
    Visitor visitor = new Visitor();
    var rootNode = rewrite.rootNode();
    rootNode.accept(visitor);


    var changes = changeQualifiedImport(rewrite, visitor);
    changes += addMissingQualifiedImport(rewrite, visitor);

    changes += changeTypeWithQualifiedName(rewrite, visitor);
    changes += changeTypeWithSimpleName(rewrite, visitor);
    return new Edit(message(), changes);
  }

  private int changeQualifiedImport(Rewrite rewrite, Visitor visitor) {
    if (visitor.importQualified != null) {
      // Only the last single-type import of the old type seen by the visitor is replaced.
      var importDecl = rewrite.ast().newImportDeclaration();
      importDecl.setName(toType.toQualifiedName(rewrite.ast()));
      rewrite.astRewrite().replace(visitor.importQualified, importDecl, null);
      return 1;
    }
    return 0;
  }

  private int addMissingQualifiedImport(Rewrite rewrite, Visitor visitor) {
    // Example: with import a.*; and uses of Foo, renaming a.Foo to b.Bar needs import b.Bar
    // because the wildcard no longer covers it. If only the simple name changes, the wildcard
    // still covers the new type.
    if (visitor.importOnDemand == null || visitor.typeSimpleNameNodes.isEmpty() || !packageChanged()) {
      return 0;
    }
    var importDecl = rewrite.ast().newImportDeclaration();
    importDecl.setName(toType.toQualifiedName(rewrite.ast()));

    ListRewrite imports = rewrite.astRewrite().getListRewrite(rewrite.rootNode(), CompilationUnit.IMPORTS_PROPERTY);
    imports.insertAfter(importDecl, visitor.importOnDemand, null);
    return 1;
  }

  private int changeTypeWithQualifiedName(Rewrite rewrite, Visitor visitor) {
    for (var name : visitor.typeQualifiedNameNodes) {
      // A fresh node is built for each occurrence because a JDT node can have only one parent.
      var newName = toType.toQualifiedName(rewrite.ast());
      rewrite.astRewrite().replace(name, newName, null);
    }
    return visitor.typeQualifiedNameNodes.size();
  }

  private int changeTypeWithSimpleName(Rewrite rewrite, Visitor visitor) {
    // When only the package changes, simple references keep their text and rely on the swapped or
    // added import.
    if (simpleNameChanged()) {
      for (var name : visitor.typeSimpleNameNodes) {
        var newName = toType.toSimpleName(rewrite.ast());
        rewrite.astRewrite().replace(name, newName, null);
      }
      return visitor.typeSimpleNameNodes.size();
    }
    return 0;
  }

  private boolean packageChanged() {
    return !fromType.hasSamePackage(toType);
  }

  private boolean simpleNameChanged() {
    return !fromType.hasSameSimpleName(toType);
  }

  private final class Visitor extends ASTVisitor {
    private ImportDeclaration importOnDemand;
    private ImportDeclaration importQualified;
    /**
     * Set when a single-type import brings in a different type with the old simple name; simple
     * names in this unit then refer to that type and are not collected. This relies on imports
     * being visited before the type declarations.
     */
    private boolean importsOtherTypeWithSameSimpleName;
    private final List<Name> typeSimpleNameNodes = new ArrayList<>();
    private final List<Name> typeQualifiedNameNodes = new ArrayList<>();

    @Override
    public boolean visit(ImportDeclaration node) {
      // Static imports name members rather than a type to rename and are not examined.
      if (node.isStatic()) {
        return false;
      }

      if (node.isOnDemand()) {
        if (fromType.hasSamePackage(node.getName())) {
          importOnDemand = node;
        }
        return false;
      }

      if (fromType.hasQualifiedName(node.getName())) {
        importQualified = node;
      } else if (node.getName().isQualifiedName() &&
              fromType.hasSimpleName(((QualifiedName) node.getName()).getName())) {
        importsOtherTypeWithSameSimpleName = true;
      }
      return false;
    }

    @Override
    public boolean visit(SimpleType node) {
      return visit(node.getName());
    }

    @Override
    public boolean visit(MarkerAnnotation node) {
      return visit(node.getTypeName());
    }

    @Override
    public boolean visit(NormalAnnotation node) {
      // Unlike marker annotations, these return true so the member values, which may hold further
      // type references such as class literals, are visited as well.
      visit(node.getTypeName());
      return true;
    }

    @Override
    public boolean visit(SingleMemberAnnotation node) {
      visit(node.getTypeName());
      return true;
    }

    private boolean visit(Name name) {
      if (name.isQualifiedName()) {
        if (fromType.hasQualifiedName(name)) {
          typeQualifiedNameNodes.add(name);
        }
        // A qualified name that does not match is not descended into, so its trailing simple name
        // is never mistaken for the old type.
        return false;
      }
      if (!importsOtherTypeWithSameSimpleName && fromType.hasSimpleName(name)) {
        typeSimpleNameNodes.add(name);
      }
      return false;
    }
  }

}
