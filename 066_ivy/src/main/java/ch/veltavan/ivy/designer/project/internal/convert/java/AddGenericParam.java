/*
 * Adds a type argument to raw references of a given Java type, turning Foo into Foo<Bar>. The
 * regex passed to SearchAndEdit is the type's simple name between word boundaries. edit() walks
 * the AST with the inner visitor, which collects the SimpleType nodes naming the type. Each of
 * them is replaced through the rewrite's ASTRewrite with a copy wrapped in a ParameterizedType
 * whose argument is the parameter type written by its qualified name. The returned Edit reports
 * how many nodes were replaced.
 */
package ch.veltavan.ivy.designer.project.internal.convert.java;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ArrayType;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.ParameterizedType;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.Type;

final class AddGenericParam extends SearchAndEdit
{
  private final JavaType type;
  private final JavaType typeParamType;

  AddGenericParam(JavaRefactorings.AddGenericParamRefactoring addGenericParam)
  {
    this(new JavaType(addGenericParam.type()), new JavaType(addGenericParam.typeParam()));
  }
  
  private AddGenericParam(JavaType type, JavaType typeParamType)
  {
    super("Add generic parameter " + typeParamType.qualifiedName() + " to " + type.qualifiedName(), 
            "\\b" + Pattern.quote(type.simpleName()) + "\\b");
    this.type = type;
    this.typeParamType = typeParamType;
  }

  @Override
  Edit edit(Rewrite rewrite) throws Exception
  {
    var visitor = new Visitor();
    var rootNode = rewrite.rootNode();
    rootNode.accept(visitor);
    
    for (var node : visitor.typeNodes)
    {
      @SuppressWarnings("unchecked")
      Type newType = (Type)ASTNode.copySubtree(rewrite.ast(), node);
      var newParamType = rewrite.ast().newParameterizedType(newType);
      // The argument is written with its qualified name, so no import for the parameter type has
      // to be added.
      newParamType.typeArguments().add(typeParamType.toSimpleTypeWithQualifiedName(rewrite.ast()));
      rewrite.astRewrite().replace(node, newParamType, null);
    }
    
    // Reported with the number of nodes replaced.
    return new Edit(message(), visitor.typeNodes.size());
  }

  private final class Visitor extends ASTVisitor
  {
    private final List<SimpleType> typeNodes = new ArrayList<>();

    @Override
    public boolean visit(SimpleType node)
    {
      // new Foo[3] is skipped because new Foo<Bar>[3] would be a generic array creation, which
      // Java rejects.
      if (isInArrayCreation(node))
      {
        return false;
      }

      // A type that already has arguments, like Foo in Foo<X>, is left as is, while descending
      // still reaches its arguments; in List<Foo>, Foo is an argument and becomes List<Foo<Bar>>.
      if (isInParameterizedType(node))
      {
        return true;
      }

      Name name = node.getName();
      // A qualified reference must match the full name, while a bare name matches on its simple
      // name alone without looking at imports.
      if (name.isQualifiedName())
      {
        if (type.hasQualifiedName(name))
        {
          typeNodes.add(node);
        }
        return false;
      }

      if (type.hasSimpleName(name))
      {
        typeNodes.add(node);
      }
      // Returning false skips the node's children, which are only names.
      return false;
    }

    private boolean isInArrayCreation(ASTNode node)
    {
      node = node.getParent();
      if (!(node instanceof ArrayType))
      {
        return false;
      }
      node = node.getParent();
      return node instanceof ArrayCreation;
    }

    private boolean isInParameterizedType(SimpleType node)
    {
      ASTNode parent = node.getParent();
      if (!(parent instanceof ParameterizedType))
      {
        return false;
      }
      if (((ParameterizedType) parent).getType() == node)
      {
        return true;
      }
      return false;
    }
  }
}
