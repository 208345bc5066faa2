/*
 * Finds references to one configured type in a parsed compilation unit and wraps each one in a
 * parameterized type that carries one extra type argument. The inherited search pattern decides
 * whether edit runs at all. edit first lets a Visitor collect every matching SimpleType node, and
 * only then records a replacement for each through the shared ASTRewrite, so the tree is not
 * changed while it is being visited. The returned Edit counts the replaced nodes.
 */
package ch.veltavan.ivy.java.conversion;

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
    // The pattern bounds the simple name by word breaks: for simple name List it is \bList\b,
    // which finds "List x" but not "ArrayList".
    super("Add generic parameter "+typeParamType.qualifiedName() + " to "+type.qualifiedName(), 
          "\\b"+Pattern.quote(type.simpleName()) + "\\b");
    this.type = type;
    this.typeParamType = typeParamType;
  }
  
  @Override
  Edit edit(Rewrite rewrite) throws Exception
  {
    Visitor visitor = new Visitor();
    ASTNode rootNode = rewrite.rootNode();
    rootNode.accept(visitor);
    for (SimpleType node : visitor.typeNodes)
    {
      // A node belongs to one tree, so it is copied into the rewrite's AST before it becomes the
      // raw type of the new parameterized type.
      Type newType = (Type)ASTNode.copySubtree(rewrite.ast(), node);
      var newParamType = rewrite.ast().newParameterizedType(newType);
      // The added argument is written with its qualified name, so no import is needed: List
      // becomes List<a.b.C>.
      newParamType.typeArguments().add(typeParamType.toSimpleTypeWithQualifiedName(rewrite.ast()));
      // Only recorded here; the original node stays in place until the rewrite is turned into text
      // edits.
      rewrite.astRewrite().replace(node, newParamType, null);
    }
    return new Edit(message(), visitor.typeNodes.size());
  }

  private final class Visitor extends ASTVisitor
  {
    private final List<SimpleType> typeNodes = new ArrayList<>();
    
    @Override
    public boolean visit(SimpleType node)
    {
      // Returning false skips the node and its children, so the type in new Foo[3] keeps its raw
      // form.
      if (isInArrayCreation(node))
      {
        return false;
      }
      // The raw type of an existing parameterized type, such as List in List<String>, is never
      // wrapped a second time.
      if (isInParameterizedType(node))
      {
        return true;
      }
      Name name = node.getName();
      // A qualified reference is matched against the full name and a simple one against the simple
      // name only.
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
      return false;
    }

    /**
     * True only when the parent is an ArrayType whose own parent is an ArrayCreation.
     */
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
      var parent = node.getParent();
      if (!(parent instanceof ParameterizedType))
      {
        return false;
      }
      // Compares by identity, so a SimpleType used as a type argument, such as Foo in List<Foo>,
      // returns false and is still checked by name.
      if (((ParameterizedType)parent).getType() == node)
      {
        return true;
      }
      return false;
    }
  }
}
