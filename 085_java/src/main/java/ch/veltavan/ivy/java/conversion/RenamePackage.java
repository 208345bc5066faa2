/*
 * Rewrites every dotted name that equals the old package or starts with it followed by a dot,
 * putting the new package in place of that prefix; e.g. renaming com.old to com.neu turns
 * com.old.util.X into com.neu.util.X.
 */
package ch.veltavan.ivy.java.conversion;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Strings;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.QualifiedName;

public class RenamePackage extends SearchAndEdit {

  private final JavaRefactorings.RenamePackageRefactoring rename;

  public RenamePackage(JavaRefactorings.RenamePackageRefactoring rename) {
    super("Rename " + rename.from() + " to " + rename.to(), rename.searchPattern());
    this.rename = rename;
  }

  @Override
  Edit edit(Rewrite rewrite) throws Exception {
    Visitor visitor = new Visitor();
    var rootNode = rewrite.rootNode();
    rootNode.accept(visitor);

    var changes = changeNameNodes(rewrite, visitor);
    return new Edit(message(), changes);
  }

  private int changeNameNodes(Rewrite rewrite, Visitor visitor) {
    for (var oldName : visitor.nameNodes) {
      String oldQualifiedName = oldName.getFullyQualifiedName();
      // removeStart cuts only a leading occurrence, so the tail after the old prefix is kept
      // unchanged.
      String newQualifiedName = rename.to() + Strings.CS.removeStart(oldQualifiedName, rename.from());
      Name newName = rewrite.ast().newName(newQualifiedName);
      rewrite.astRewrite().replace(oldName, newName, null);
    }
    return visitor.nameNodes.size();
  }

  private final class Visitor extends ASTVisitor {
    private final List<Name> nameNodes = new ArrayList<>();

    @Override
    public boolean visit(QualifiedName name) {
      return visit((Name) name);
    }

    private boolean visit(Name name) {
      // Requiring the trailing dot keeps a package such as com.oldies from matching com.old.
      if (name.isQualifiedName() && (name.getFullyQualifiedName().equals(rename.from())
          || name.getFullyQualifiedName().startsWith(rename.from() + "."))) {
        nameNodes.add(name);
      }
      // Not descending matters: the qualifier of a matched name, e.g. com.old inside com.old.X,
      // would otherwise be collected and replaced a second time. When the whole name does not
      // match, no qualifier inside it can match either.
      return false;
    }
  }

}
