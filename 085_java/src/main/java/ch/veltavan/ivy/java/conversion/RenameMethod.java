/*
 * Renames calls of one method, but only where the receiver expression's type binding matches the
 * configured type through JavaType.isType; each match has just its name node replaced in the
 * rewrite.
 */
package ch.veltavan.ivy.java.conversion;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.MethodInvocation;

final class RenameMethod extends SearchAndEdit {

  private final JavaType type;
  private final String fromMethod;
  private final String toMethod;

  RenameMethod(JavaRefactorings.RenameMethodRefactoring renameMethod) {
    this(new JavaType(renameMethod.type()), renameMethod.from(), renameMethod.to());
  }

  private RenameMethod(JavaType type, String fromMethod, String toMethod) {
    // The pattern matches a dot, optional whitespace, the quoted method name, optional whitespace
    // and an opening parenthesis, i.e. a qualified call such as x . foo (.
    super("Rename method " + fromMethod + " to " + toMethod, "\\.\\s*" + Pattern.quote(fromMethod) + "\\s*\\(");
    this.type = type;
    this.fromMethod = fromMethod;
    this.toMethod = toMethod;
  }

  @Override
  Edit edit(Rewrite rewrite) throws Exception {
    Visitor visitor = new Visitor();
    var rootNode = rewrite.rootNode();
    rootNode.accept(visitor);
    for (var method : visitor.methods) {
      var newMethodName = rewrite.ast().newSimpleName(toMethod);
      // Only the name node is replaced, so the receiver and arguments keep their text; the
      // returned count is the number of calls renamed.
      rewrite.astRewrite().replace(method.getName(), newMethodName, null);
    }
    return new Edit(message(), visitor.methods.size());
  }

  private final class Visitor extends ASTVisitor {

    private final List<MethodInvocation> methods = new ArrayList<>();

    @Override
    public boolean visit(MethodInvocation method) {
      if (fromMethod.equals(method.getName().getFullyQualifiedName())) {
        var expression = method.getExpression();
        // Calls without a receiver, such as foo() inside the type itself or through a static
        // import, have no expression to resolve and are skipped.
        if (expression == null) {
          return true;
        }
        var binding = expression.resolveTypeBinding();
        if (type.isType(binding)) {
          methods.add(method);
        }
      }
      // Returning true lets the visitor descend into receivers and arguments, so nested calls like
      // a.foo(b.foo()) are both found.
      return true;
    }

  }

}
