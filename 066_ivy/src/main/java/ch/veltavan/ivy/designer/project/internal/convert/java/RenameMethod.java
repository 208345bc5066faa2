/*
 * Renames calls of one method made on one type. The constructor gives the base class a search
 * pattern of a dot, the old method name and an opening bracket. edit walks the root node with a
 * visitor that collects matching invocations, then records a name replacement for each in the
 * shared rewrite. The returned edit counts the collected invocations.
 */
package ch.veltavan.ivy.designer.project.internal.convert.java;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;

final class RenameMethod extends SearchAndEdit
{
  private final JavaType type;
  private final String fromMethod;
  private final String toMethod;

  RenameMethod(JavaRefactorings.RenameMethodRefactoring renameMethod)
  {
    this(new JavaType(renameMethod.type()), renameMethod.from(), renameMethod.to());
  }

  private RenameMethod(JavaType type, String fromMethod, String toMethod)
  {
    // For fromMethod getName the regex is \.\s*\QgetName\E\s*\(, so "x . getName (" matches. An
    // unqualified "getName(" does not, because the leading dot is required.
    super("Rename method "+fromMethod+" to "+toMethod,
            "\\.\\s*"+Pattern.quote(fromMethod)+"\\s*\\(");
    this.type = type;
    this.fromMethod = fromMethod;
    this.toMethod = toMethod;
  }

  @Override
  Edit edit(Rewrite rewrite) throws Exception
  {
    var visitor = new Visitor();
    var rootNode = rewrite.rootNode();
    rootNode.accept(visitor);
    
    for (var method : visitor.methods)
    {
      // Each replacement gets its own new name node, since a DOM node can have only one parent.
      SimpleName newMethodName = rewrite.ast().newSimpleName(toMethod);
      rewrite.astRewrite().replace(method.getName(), newMethodName, null);
    }
    return new Edit(message(), visitor.methods.size());
  }

  private final class Visitor extends ASTVisitor
  {
    private final List<MethodInvocation> methods = new ArrayList<>();
    
    @Override
    public boolean visit(MethodInvocation method)
    {
      // Only calls with a receiver whose type resolves are collected. Returning true in every case
      // keeps visiting nested invocations, such as those in arguments.
      if (fromMethod.equals(method.getName().getFullyQualifiedName()))
      {
        var expression = method.getExpression();
        if (expression == null)
        {
          return true;
        }
        
        ITypeBinding binding = expression.resolveTypeBinding();
        if (binding == null)
        {
          return true;
        }
        
        // recovered bindings may only know the name as written in the source
        if (binding.isRecovered())
        {
        	String typeName = binding.getName();
        	if (type.hasQualifiedOrSimpleName(typeName))
        	{
        		methods.add(method);
        	}
        }
        else
        {
        	// Erasure drops type arguments, so a receiver of type List<String> is compared as
        	// java.util.List.
        	String typeName = binding.getErasure().getQualifiedName();
        	if (type.hasQualifiedName(typeName))
        	{
        		methods.add(method);
        	}
        }
      }
      return true;
    }
  }
}
