/*
 * Rewrites `new T(...)` expressions of one configured type into builder chains such as
 * `B.builder().m1(a1).m2(a2).build()`. The superclass regex on the type's simple name decides
 * whether edit runs on a file at all. edit then walks the parsed unit with a Visitor that records
 * each constructor call whose declaring type matches and whose argument types fit one configured
 * signature. The recorded calls are then replaced through the shared ASTRewrite, and a recorded
 * call that is a direct argument of another recorded call is rebuilt inside the outer chain.
 */
package ch.veltavan.ivy.designer.project.internal.convert.java;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.Type;

import ch.veltavan.ivy.designer.project.internal.convert.java.JavaRefactorings.BuilderMethod;
import ch.veltavan.ivy.designer.project.internal.convert.java.JavaRefactorings.ConstructorToBuilderRefactoring;
import ch.veltavan.ivy.designer.project.internal.convert.java.JavaRefactorings.ConstructorsToBuildersRefactoring;

final class ConstructorsToBuilder extends SearchAndEdit
{
  private final JavaType type;
  /**
   * Type whose static `builder()` method starts each chain; it equals `type` unless a separate
   * builder type was configured.
   */
  private final JavaType builderType;
  /**
   * Accepted constructor signatures, each paired by position with the builder methods that receive
   * its arguments.
   */
  private final ConstructorToBuilder[] constructors;

  ConstructorsToBuilder(ConstructorsToBuildersRefactoring constrsToBldrs)
  {
    this(new JavaType(constrsToBldrs.type()),
            new JavaType(constrsToBldrs.builderType()),
            toConstructorToBuilder(constrsToBldrs.constructors()));
  }

  private static ConstructorToBuilder[] toConstructorToBuilder(ConstructorToBuilderRefactoring[] constructors)
  {
    return Arrays.stream(constructors)
      .map(constr -> new ConstructorToBuilder(constr.constructorArgs(), constr.methods()))
      .toArray(ConstructorToBuilder[]::new);
  }

  private ConstructorsToBuilder(JavaType type, JavaType builderType, ConstructorToBuilder[] constructors)
  {
    super("Convert constructor of type " + type + " to builder pattern",
            "\\b" + Pattern.quote(type.simpleName()) + "\\b");
    this.type = type;
    this.builderType = builderType;
    this.constructors = constructors;
  }

  @Override
  Edit edit(Rewrite rewrite) throws Exception
  {
    var visitor = new Visitor();
    var rootNode = rewrite.rootNode();
    rootNode.accept(visitor);
    // Walks a HashMap key set, so the order is unspecified. That is harmless because each
    // top-level replacement covers its own subtree.
    for (var constr : visitor.mappings.keySet())
    {
      // A call that is itself an argument of a rewritten call is built into that call's builder.
      if (constr.getLocationInParent() != ClassInstanceCreation.ARGUMENTS_PROPERTY
          || !visitor.mappings.containsKey(constr.getParent()))
      {
        rewrite.astRewrite().replace(constr, toBuilder(rewrite, constr, visitor.mappings), null);
      }
    }
    // The count includes nested calls that were rebuilt inside an outer chain, so `new Foo(new
    // Foo(x))` reports 2.
    return new Edit(message(), visitor.mappings.size());
  }

  /**
   * Builds the chain inside out: each mapped setter wraps the chain so far, and `build()` wraps
   * the result. For example, `new Foo(x, y)` with methods [name, size] becomes
   * `Foo.builder().name(x).size(y).build()`.
   */
  private MethodInvocation toBuilder(Rewrite rewrite, ClassInstanceCreation constr, Map<ClassInstanceCreation, ConstructorToBuilder> mappings)
  {
    var ast = rewrite.ast();
    var mapping = mappings.get(constr);

    var constrType = constr.getType();
    var builder = ast.newMethodInvocation();
    builder.setName(ast.newSimpleName("builder"));
    builder.setExpression(ast.newName(toBuilderTypeName(constrType)));

    // Indexing `mapping.methods` by argument position stays in bounds because hasArgTypes required
    // the argument count to match, and ConstructorMapper.to required one method per argument.
    for (var pos=0; pos < constr.arguments().size(); pos++)
    {
      var argument = (Expression)constr.arguments().get(pos);
      argument = mappings.containsKey(argument)
          ? toBuilder(rewrite, (ClassInstanceCreation)argument, mappings)
          : (Expression)rewrite.astRewrite().createMoveTarget(argument);
      builder = mapArgument(ast, builder, mapping.methods[pos], argument);
    }

    var method = ast.newMethodInvocation();
    method.setName(ast.newSimpleName("build"));
    method.setExpression(builder);
    return method;
  }

  private String toBuilderTypeName(Type constrType)
  {
    // A qualified type name, or a parameterized one such as `new Foo<>()` that is not a
    // SimpleType, gets the builder's qualified name.
    if (constrType instanceof SimpleType && ((SimpleType)constrType).getName().isSimpleName())
    {
      return this.builderType.simpleName();
    }
    return this.builderType.qualifiedName();
  }

  private MethodInvocation mapArgument(AST ast, MethodInvocation builder, BuilderMethod builderMethod, Expression argument)
  {
    var method = ast.newMethodInvocation();
    method.setName(ast.newSimpleName(builderMethod.methodName()));
    method.setExpression(builder);
    // The argument is a move placeholder or a new builder call, so the rewrites made inside it are
    // kept.
    builderMethod.mapping().map(method, argument);
    return method;
  }

  /**
   * Returns null when no signature fits, which leaves that call unrecorded. If several signatures
   * fit, findAny may return any one of them.
   */
  private ConstructorToBuilder findConstructor(List<ITypeBinding> types)
  {
    return Arrays.stream(this.constructors)
      .filter(constr -> constr.hasArgTypes(types))
      .findAny()
      .orElse(null);
  }

  private final class Visitor extends ASTVisitor
  {
    private final Map<ClassInstanceCreation, ConstructorToBuilder> mappings = new HashMap<>();

    @Override
    public boolean visit(ClassInstanceCreation constructorNode)
    {
      if (isConstructorForType(constructorNode))
      {
        var argTypes = new ArrayList<ITypeBinding>();
        for (var arg : constructorNode.arguments())
        {
          // Can be null when the argument's type does not resolve. isAssignableFrom then rejects
          // it, so the call matches no signature.
          var argType = ((Expression)arg).resolveTypeBinding();
          argTypes.add(argType);
        }

        ConstructorToBuilder constructor = findConstructor(argTypes);
        if (constructor != null)
        {
          this.mappings.put(constructorNode, constructor);
        }
        // Children are visited in every case, so creations nested inside arguments are also
        // examined and recorded.
        return true;
      }
      return true;
    }

    private boolean isConstructorForType(ClassInstanceCreation constructorNode)
    {
      var binding = constructorNode.resolveConstructorBinding();
      if (binding != null)
      {
        // With a binding, only the declaring class's qualified name counts, whatever form the name
        // was written in.
        return type.hasQualifiedName(binding.getDeclaringClass().getQualifiedName());
      }

      // without a binding, fall back to comparing the written type name
      var constrType = constructorNode.getType();
      if (!(constrType instanceof SimpleType))
      {
        return false;
      }

      var typeName = ((SimpleType)constrType).getName();
      if (typeName.isSimpleName())
      {
        // A simple written name such as `Foo` is compared by simple name only, so a same-named
        // type from another package also matches here.
        return type.hasSimpleName(typeName.getFullyQualifiedName());
      }
      return type.hasQualifiedName(typeName.getFullyQualifiedName());
    }
  }

  /**
   * One accepted constructor signature; `argTypes[i]` and `methods[i]` describe the same argument
   * position.
   */
  static final class ConstructorToBuilder
  {
    private final Class<?>[] argTypes;
    private final BuilderMethod[] methods;

    ConstructorToBuilder(Class<?>[] argTypes, BuilderMethod[] methods)
    {
      this.argTypes = argTypes;
      this.methods = methods;
    }

    /**
     * Matches when the counts are equal and each argument's static type is assignable to the
     * declared type. For example, declared `(String, int)` accepts `("a", anInteger)` because
     * Integer unboxes to int.
     */
    boolean hasArgTypes(List<ITypeBinding> types)
    {
      if (this.argTypes.length != types.size())
      {
        return false;
      }
      for (var pos=0; pos < this.argTypes.length; pos++)
      {
        if (!new JavaType(this.argTypes[pos]).isAssignableFrom(types.get(pos)))
        {
          return false;
        }
      }
      return true;
    }
  }

}
