/*
 * Replaces one argument of calls to a named method when the receiver has one configured type and
 * that argument has another. The replacement expression comes from the configured converter. The
 * Visitor collects the matching argument expressions first, and edit then records one replacement
 * for each. The count is the number of replaced arguments.
 */
package ch.veltavan.ivy.java.conversion;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodInvocation;

public class ConvertMethodArgument extends SearchAndEdit
{
  private final JavaRefactorings.ConvertMethodArgumentRefactoring convertArg;
  private final JavaType type;
  private final JavaType argType;
  
  public ConvertMethodArgument(JavaRefactorings.ConvertMethodArgumentRefactoring convertArg)
  {
    super("Convert argument of method "+convertArg.method(),
      "\\.\\s*"+Pattern.quote(convertArg.method())+"\\s*\\(");
    this.convertArg = convertArg;
    this.type = new JavaType(convertArg.type());
    this.argType = new JavaType(convertArg.argType());
  }

  @Override
  Edit edit(Rewrite rewrite) throws Exception
  {
    Visitor visitor = new Visitor();
    ASTNode rootNode = rewrite.rootNode();
    rootNode.accept(visitor);
    for (Expression arg : visitor.arguments)
    {
      Expression replacementArg = convertArg.converter().convert(arg);
      rewrite.astRewrite().replace(arg, replacementArg, null);
    }
    return new Edit(message(), visitor.arguments.size());
  }

  private final class Visitor extends ASTVisitor
  {
    private final List<Expression> arguments = new ArrayList<>();
    
    @Override
    public boolean visit(MethodInvocation method)
    {
      if (!isMethod(method))
      {
        return true;
      }
      List args = method.arguments();
      // argNr is a zero-based position; a call with fewer arguments is skipped.
      if (convertArg.argNr() >= args.size())
      {
        return true;
      }
      Expression arg = (Expression) args.get(convertArg.argNr());
      var binding = arg.resolveTypeBinding();
      if (binding == null)
      {
        return true;
      }
      // An argument whose type is unresolved or of another type is left as it is.
      if (argType.isType(binding))
      {
        arguments.add(arg);
      }
      // Returning true also visits calls nested inside this call's arguments.
      return true;
    }

    private boolean isMethod(MethodInvocation method)
    {
      if (!convertArg.method().equals(method.getName().getFullyQualifiedName()))
      {
        return false;
      }
      var expression = method.getExpression();
      // A call without a receiver expression is never matched, because no receiver type can be
      // checked.
      if (expression == null)
      {
        return false;
      }
      var binding = expression.resolveTypeBinding();
      return type.isType(binding);
    }
  }
}
