/*
 * Rewrites instance creations of a configured type into builder call chains of the form
 * B.builder().m(...)...build(). Each configured signature pairs argument classes with one builder
 * method per argument position. The Visitor resolves the argument types of each creation of the
 * type and maps it to a matching signature. edit then replaces only the outermost mapped
 * creations; toBuilder recursively folds any mapped creation that is an argument into the chain it
 * builds. The reported count is the number of mapped creations, nested ones included.
 */
package ch.veltavan.ivy.java.conversion;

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

final class ConstructorsToBuilder extends SearchAndEdit
{
  private final JavaType type;
  private final JavaType builderType;
  /**
   * These are the configured signatures; a creation whose argument types match none of them is
   * left unchanged.
   */
  private final ConstructorToBuilder[] constructors;

  ConstructorsToBuilder(JavaRefactorings.ConstructorsToBuildersRefactoring constrsToBldrs)
  {
    this(
      new JavaType(constrsToBldrs.type()),
      new JavaType(constrsToBldrs.builderType()),
      toConstructorToBuilder(constrsToBldrs.constructors()));
  }
  
  private static ConstructorToBuilder[] toConstructorToBuilder(JavaRefactorings.ConstructorToBuilderRefactoring[] constructors)
  {
    return Arrays.stream(constructors)
    .map(constr -> new ConstructorToBuilder(constr.constructorArgs(), constr.methods()))
    .toArray(ConstructorToBuilder[]::new);
  }
  
  private ConstructorsToBuilder(JavaType type, JavaType builderType, ConstructorToBuilder[] constructors)
  {
    // The search pattern is the word-bounded simple name of the type.
    super("Convert constructor of type "+type+" to builder pattern",
      "\\b"+Pattern.quote(type.simpleName())+"\\b");
    this.type = type;
    this.builderType = builderType;
    this.constructors = constructors;
  }
  
  @Override
  Edit edit(Rewrite rewrite) throws Exception
  {
    Visitor visitor = new Visitor();
    var rootNode = rewrite.rootNode();
    rootNode.accept(visitor);
    for (var constr : visitor.mappings.keySet())
    {
      // A call that is itself an argument of a rewritten call is built into that call's builder.
      if (constr.getLocationInParent() != ClassInstanceCreation.ARGUMENTS_PROPERTY
          || !visitor.mappings.containsKey(constr.getParent()))
      {
        rewrite.astRewrite().replace(constr, toBuilder(rewrite, constr, visitor.mappings), null);
      }
    }
    // A creation with one mapped creation as an argument counts as 2 here, although only one
    // replacement is recorded.
    return new Edit(message(), visitor.mappings.size());
  }

  /**
   * Starts from builder() on the builder type and appends one method call per argument, in
   * argument order, using methods[pos] for position pos. A signature must therefore list a method
   * for every argument. For new Foo(a, b) with methods x and y, the chain becomes
   * FooBuilder.builder().x(..).y(..).build().
   */
  private MethodInvocation toBuilder(Rewrite rewrite, ClassInstanceCreation constr, Map<ClassInstanceCreation, ConstructorToBuilder> mappings)
  {
    AST ast = rewrite.ast();
    var mapping = mappings.get(constr);
    var constrType = constr.getType();
    var builder = ast.newMethodInvocation();
    builder.setName(ast.newSimpleName("builder"));
    builder.setExpression(ast.newName(toBuilderTypeName(constrType)));
    for (int pos=0; pos < constr.arguments().size(); pos++)
    {
      var argument = (Expression)constr.arguments().get(pos);
      // An argument that is itself mapped is rebuilt as a nested chain. Any other argument becomes
      // a move placeholder, which keeps its source text and any rewrites recorded inside it.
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

  /**
   * Follows how the creation names the type. new Foo(..) gives the simple builder name, while new
   * a.b.Foo(..) or any non-simple type gives the qualified one.
   */
  private String toBuilderTypeName(Type constrType)
  {
    if (constrType instanceof SimpleType && ((SimpleType)constrType).getName().isSimpleName())
    {
      return builderType.simpleName();
    }
    return builderType.qualifiedName();
  }

  /**
   * Creates a call named after the builder method on the chain built so far. The method's mapping
   * then decides how the argument is attached to that call.
   */
  private MethodInvocation mapArgument(AST ast, MethodInvocation builder, JavaRefactorings.BuilderMethod builderMethod, Expression argument)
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
   * Returns null when no signature matches. When several match, the code does not fix which one is
   * returned.
   */
  private ConstructorToBuilder findConstructor(List<ITypeBinding> argTypes)
  {
    return Arrays.stream(constructors)
      .filter(constr -> constr.hasArgTypes(argTypes))
      .findAny()
      .orElse(null);
  }

  private final class Visitor extends ASTVisitor
  {
    private final Map<ClassInstanceCreation, ConstructorToBuilder> mappings = new HashMap<>();
    
    @Override
    public boolean visit(ClassInstanceCreation constructorNode)
    {
      // Both paths return true, so creations nested in arguments are visited and can be mapped
      // too.
      if (isConstructorForType(constructorNode))
      {
        var argTypes = new ArrayList<ITypeBinding>();
        for (Object arg : constructorNode.arguments())
        {
          // The binding can be null for an unresolved argument; it is passed on to hasArgTypes as
          // it is.
          var argType = ((Expression)arg).resolveTypeBinding();
          argTypes.add(argType);
        }
        var constructor = findConstructor(argTypes);
        if (constructor != null)
        {
          mappings.put(constructorNode, constructor);
        }
        return true;
      }
      return true;
    }

    private boolean isConstructorForType(ClassInstanceCreation constructorNode)
    {
      // A resolved constructor binding is checked first; only without one is the written type name
      // compared.
      var binding = constructorNode.resolveConstructorBinding();
      if (binding != null)
      {
        return type.hasQualifiedName(binding.getDeclaringClass().getQualifiedName());
      }
      var constrType = constructorNode.getType();
      if (!(constrType instanceof SimpleType))
      {
        return false;
      }
      var typeName = ((SimpleType)constrType).getName();
      if (typeName.isSimpleName())
      {
        return type.hasSimpleName(typeName.getFullyQualifiedName());
      }
      return type.hasQualifiedName(typeName.getFullyQualifiedName());
    }
  }
    
  /**
   * Holds one configured constructor signature. Its two arrays are read by position, and argTypes
   * decides which creations the signature accepts.
   */
  static final class ConstructorToBuilder
  {
    private final Class<?>[] argTypes;
    private final JavaRefactorings.BuilderMethod[] methods;
    
    ConstructorToBuilder(Class<?>[] argTypes, JavaRefactorings.BuilderMethod[] methods)
    {
      this.argTypes = argTypes;
      this.methods = methods;
    }
    
    /**
     * The argument counts must be equal. After that, each declared class must be assignable from
     * the argument's type at the same position; for example, two declared classes never match a
     * creation with three arguments.
     */
    boolean hasArgTypes(List<ITypeBinding> types)
    {
      if (argTypes.length != types.size())
      {
        return false;
      }
      for (int pos=0; pos < argTypes.length; pos++)
      {
        if (!new JavaType(argTypes[pos]).isAssignableFrom(types.get(pos)))
        {
          return false;
        }
      }
      return true;
    }
  }
}
