/*
 * Walks an Apache EL parse tree and computes a static result for each node: a type, plus the
 * operator, function, bean, variable, property or method it refers to, and any literal values
 * known without evaluating. Each visitor callback inherited from ElNodeVisitor handles one node
 * kind. Literals and collection constructors map straight to repository types. Value chains are
 * resolved left to right, and each step's result is handed to the next suffix as an Arg together
 * with any parameter list that follows it. Parts that cannot be resolved give Result.UNKNOWN, and
 * later suffixes pass that on instead of looking anything up.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el.impl;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.ElStaticAnalyzer;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElLocalVariable;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.impl.ElContextImpl;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.impl.OperatorRepositoryImpl;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.TypeRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import lombok.SneakyThrows;

import org.apache.el.parser.ArithmeticNode;
import org.apache.el.parser.AstAbstractEmpty;
import org.apache.el.parser.AstAssign;
import org.apache.el.parser.AstBracketSuffix;
import org.apache.el.parser.AstChoice;
import org.apache.el.parser.AstCompositeExpression;
import org.apache.el.parser.AstConcatenation;
import org.apache.el.parser.AstDeferredExpression;
import org.apache.el.parser.AstDotSuffix;
import org.apache.el.parser.AstDynamicExpression;
import org.apache.el.parser.AstFalse;
import org.apache.el.parser.AstFloatingPoint;
import org.apache.el.parser.AstFunction;
import org.apache.el.parser.AstIdentifier;
import org.apache.el.parser.AstInteger;
import org.apache.el.parser.AstLambdaExpression;
import org.apache.el.parser.AstListData;
import org.apache.el.parser.AstLiteralExpression;
import org.apache.el.parser.AstMapData;
import org.apache.el.parser.AstMapEntry;
import org.apache.el.parser.AstMethodParameters;
import org.apache.el.parser.AstNegative;
import org.apache.el.parser.AstNot;
import org.apache.el.parser.AstNull;
import org.apache.el.parser.AstSemicolon;
import org.apache.el.parser.AstSetData;
import org.apache.el.parser.AstString;
import org.apache.el.parser.AstTrue;
import org.apache.el.parser.AstValue;
import org.apache.el.parser.BooleanNode;
import org.apache.el.parser.Node;

/**
 * Resolves the {@link ElType} of an expression.
 */
public class ElTypeResolver extends ElNodeVisitor
{
  /**
   * A one-element list holding null, used as the known value of a null literal; Arrays.asList is
   * used because List.of rejects null elements.
   */
  private static final List<Object> NULL_ARGS = Arrays.asList((Object) null);

  /**
   * The shared context supplies types, operators, functions, managed beans and local variables,
   * and its call level is raised for each public resolve.
   */
  private final ElContextImpl context;
  private final TypeRepository types;
  private final TypeParser typeParser;
  private final OperatorRepositoryImpl operators;

  /**
   * The repositories are read from the context once, and the TypeParser works over the same type
   * repository so numeric literals map to the same types the rest of the resolver uses.
   */
  public ElTypeResolver(ElContextImpl context)
  {
    this.context = context;
    types = context.types();
    typeParser = new TypeParser(types);
    operators = context.operators();
  }

  /**
   * SneakyThrows lets a checked exception thrown while closing the call level propagate without a
   * throws clause.
   */
  @SneakyThrows
  public ElStaticAnalyzer.Result resolve(Node node)
  {
    // The level stays raised for the whole walk and is closed on return or exception; nested
    // resolves during the walk use the private overload and stay on this level.
    try (var level = context.increaseCallLevel())
    {
      return resolve(node, null);
    }
  }

  /**
   * The arg carries the previous step of a value chain for suffix nodes; it is null for every node
   * outside such a chain.
   */
  private ElStaticAnalyzer.Result resolve(Node node, ElNodeVisitor.Arg arg)
  {
    return visit(node, arg);
  }

  @Override
  ElStaticAnalyzer.Result unexpected(Node unexpected)
  {
    // Reached only for node kinds whose parent must consume them; the message names both node
    // classes to show where the walk went wrong.
    throw new IllegalStateException("Node %s should not be called because the parent %s already handles it."
      .formatted(unexpected.getClass().getSimpleName(), unexpected.jjtGetParent().getClass().getSimpleName()));
  }

  @Override
  ElStaticAnalyzer.Result empty(AstAbstractEmpty empty)
  {
    // An empty check is always boolean, and the operator for this node is attached so callers can
    // see which check applies.
    return new ElStaticAnalyzer.Result(types._boolean(), operators.forNode(empty));
  }

  @Override
  ElStaticAnalyzer.Result composite(AstCompositeExpression composite)
  {
    // Typed as string from the node kind alone, without visiting its children.
    return new ElStaticAnalyzer.Result(types.string());
  }

  @Override
  ElStaticAnalyzer.Result concatenation(AstConcatenation concatenation)
  {
    return new ElStaticAnalyzer.Result(types.string());
  }

  @Override
  ElStaticAnalyzer.Result list(AstListData list)
  {
    return new ElStaticAnalyzer.Result(types.list());
  }

  @Override
  ElStaticAnalyzer.Result literal(AstLiteralExpression literal)
  {
    // The literal text is kept as the single known value; for example, the text abc gives the
    // values [abc].
    return new ElStaticAnalyzer.Result(types.string(), null, List.of(literal.getImage()));
  }

  @Override
  ElStaticAnalyzer.Result map(AstMapData map)
  {
    return new ElStaticAnalyzer.Result(types.map());
  }

  @Override
  ElStaticAnalyzer.Result not(AstNot not)
  {
    return new ElStaticAnalyzer.Result(types._boolean(), operators.forNotNode());
  }

  @Override
  ElStaticAnalyzer.Result nil(AstNull nil)
  {
    // The null type is paired with one null value, so callers see a known null value rather than
    // no value at all.
    return new ElStaticAnalyzer.Result(types._null(), null, NULL_ARGS);
  }

  @Override
  ElStaticAnalyzer.Result set(AstSetData set)
  {
    return new ElStaticAnalyzer.Result(types.set());
  }

  @Override
  ElStaticAnalyzer.Result string(AstString string)
  {
    return new ElStaticAnalyzer.Result(types.string(), null, List.of(string.getString()));
  }

  @Override
  ElStaticAnalyzer.Result semicolon(AstSemicolon semicolon)
  {
    // We must visit only the last child
    return visitArgOf(semicolon, semicolon.jjtGetNumChildren() - 1);
  }

  @Override
  ElStaticAnalyzer.Result bool(BooleanNode bool)
  {
    // BooleanNode also covers comparisons; when the repository has an operator for the node, the
    // value list stays empty, and only true and false literals without an operator record their
    // constant, e.g. true gives [true].
    var op = operators.forNode(bool);
    var args = new ArrayList<>();
    if (op == null)
    {
      if (bool instanceof AstTrue)
      {
        args.add(true);
      }
      else if (bool instanceof AstFalse)
      {
        args.add(false);
      }
    }
    return new ElStaticAnalyzer.Result(types._boolean(), op, args);
  }

  @Override
  ElStaticAnalyzer.Result lambda(AstLambdaExpression lambda)
  {
    // Lambda expressions are not resolved
    return ElStaticAnalyzer.Result.UNKNOWN;
  }

  @Override
  ElStaticAnalyzer.Result deferred(AstDeferredExpression deferred)
  {
    // Deferred and dynamic wrappers are expected to be handled by the caller before their contents
    // are resolved, so reaching one here throws.
    return unexpected(deferred);
  }

  @Override
  ElStaticAnalyzer.Result dynamic(AstDynamicExpression dynamic)
  {
    return unexpected(dynamic);
  }

  @Override
  ElStaticAnalyzer.Result function(AstFunction function)
  {
    String name = function.getLocalName();
    String prefix = function.getPrefix();

    // Looked up by prefix and local name; an unknown function gives UNKNOWN rather than an error,
    // and a known one carries its return type and the function itself.
    var fct = context.functions().findByPrefixAndName(prefix, name);
    return fct
            .map(f -> new ElStaticAnalyzer.Result(f.returnType(), f))
            .orElse(ElStaticAnalyzer.Result.UNKNOWN);
  }

  @Override
  ElStaticAnalyzer.Result choice(AstChoice choice)
  {
    // The condition is never visited; only the two branches decide the type. Any tree without
    // exactly three children gives UNKNOWN.
    if (choice.jjtGetNumChildren() != 3)
    {
      return ElStaticAnalyzer.Result.UNKNOWN;
    }

    // The first child is the condition,
    // the second and the third child are the two cases (b and c)
    var b = visitArgOf(choice, 1);
    var c = visitArgOf(choice, 2);

    return inferConditionalResult(b.type(), c.type(), types);
  }

  @Override
  ElStaticAnalyzer.Result assign(AstAssign assign)
  {
    if (assign.jjtGetNumChildren() != 2)
    {
      return ElStaticAnalyzer.Result.UNKNOWN;
    }
    // An assignment takes the result of its right-hand side, child 1.
    return visitArgOf(assign, 1);
  }

  @Override
  ElStaticAnalyzer.Result arithmetic(ArithmeticNode arithmetic)
  {
    if (arithmetic.jjtGetNumChildren() != 2)
    {
      return ElStaticAnalyzer.Result.UNKNOWN;
    }

    var left = visitArgOf(arithmetic, 0);
    var right = visitArgOf(arithmetic, 1);

    // Both operand types are combined through TypeConversion and the operator is looked up for
    // this node; the operands' known values are not carried over.
    return new ElStaticAnalyzer.Result(new TypeConversion(left.type()).combineWith(right.type()), operators.forNode(arithmetic));
  }

  @Override
  ElStaticAnalyzer.Result negative(AstNegative negative)
  {
    // The child is always resolved first, so its type is kept in every case.
    var result = visitFirstArgOf(negative);
    // A literal operand gets the sign folded into its known value: for -5 the image 5 becomes "-5"
    // and parses to a negative number. Any other operand's result, values included, is returned
    // unchanged.
    if (negative.jjtGetNumChildren() == 1 && negative.jjtGetChild(0) instanceof AstInteger integer)
    {
      return new ElStaticAnalyzer.Result(result.type(), null,
              List.of(TypeParser.parseIntegerValue("-" + integer.getImage())));
    }
    else if (negative.jjtGetNumChildren() == 1 && negative.jjtGetChild(0) instanceof AstFloatingPoint floating)
    {
      return new ElStaticAnalyzer.Result(result.type(), null,
              List.of(TypeParser.parseFloatValue("-" + floating.getImage())));
    }
    return result;
  }

  @Override
  ElStaticAnalyzer.Result floatingPoint(AstFloatingPoint floating)
  {
    // TypeParser picks both the type and the value from the same literal text.
    return new ElStaticAnalyzer.Result(typeParser.parseFloat(floating.getImage()), null,
            List.of(TypeParser.parseFloatValue(floating.getImage())));
  }

  @Override
  ElStaticAnalyzer.Result integer(AstInteger integer)
  {
    return new ElStaticAnalyzer.Result(typeParser.parseInteger(integer.getImage()), null,
            List.of(TypeParser.parseIntegerValue(integer.getImage())));
  }

  @Override
  ElStaticAnalyzer.Result value(AstValue value)
  {
    ElStaticAnalyzer.Result result = ElStaticAnalyzer.Result.UNKNOWN;
    // Children are resolved in order, each suffix seeing the previous result. For bean.m(1).p the
    // identifier resolves to the bean, the first suffix receives the bean plus the resolved (1)
    // and gives the method, the parameter node is skipped, and the last suffix resolves p on the
    // method's return type.
    for (int pos = 0; pos < value.jjtGetNumChildren(); pos++)
    {
      var args = resolveValueArgs(value, pos, result);
      var child = value.jjtGetChild(pos);
      // A parameter list has already been consumed by the preceding suffix through the look-ahead
      // in resolveValueArgs, so it is not resolved on its own and the suffix's result stands.
      if (!(child instanceof AstMethodParameters))
      {
        result = resolve(child, args);
      }
    }
    return result;
  }

  private ElNodeVisitor.Arg resolveValueArgs(AstValue value, int pos, ElStaticAnalyzer.Result result)
  {
    // Once a step is UNKNOWN, later suffixes receive null and also give UNKNOWN.
    if (ElStaticAnalyzer.Result.UNKNOWN.equals(result))
    {
      return null;
    }

    var args = new ArrayList<ElStaticAnalyzer.Result>();
    boolean hasArgs = false;
    // hasArgs is true only when the next child is a parameter list, which tells a.b() (call with
    // no arguments) apart from a.b (property access).
    if (pos + 1 < value.jjtGetNumChildren())
    {
      var nextChild = value.jjtGetChild(pos + 1);
      if (nextChild instanceof AstMethodParameters params)
      {
        var results = methodParameters(params);
        args.addAll(results);
        hasArgs = true;
      }
    }
    return new ElNodeVisitor.Arg(result, args, hasArgs);
  }

  /**
   * Each argument is resolved on its own with no chain context, and the list keeps call order, so
   * later code can pair the arguments with parameters by position.
   */
  private List<ElStaticAnalyzer.Result> methodParameters(AstMethodParameters params)
  {
    var results = new ArrayList<ElStaticAnalyzer.Result>();
    for (int pos = 0; pos < params.jjtGetNumChildren(); pos++)
    {
      results.add(resolve(params.jjtGetChild(pos), null));
    }
    return results;
  }

  @Override
  ElStaticAnalyzer.Result identifier(AstIdentifier identifier)
  {
    String name = identifier.getImage();
    // A managed bean wins over a local variable of the same name; if neither exists, the result is
    // UNKNOWN.
    return managedBean(name)
            .orElseGet(() -> localVariable(name).orElse(ElStaticAnalyzer.Result.UNKNOWN));
  }

  private Optional<ElStaticAnalyzer.Result> managedBean(String name)
  {
    return context.managedBeans().findByName(name).map(mb -> new ElStaticAnalyzer.Result(mb.type(), mb));
  }

  private Optional<ElStaticAnalyzer.Result> localVariable(String name)
  {
    return context.localVariables().findByName(name).map(lv -> new ElStaticAnalyzer.Result(localVariable(lv), lv));
  }

  private ElType localVariable(ElLocalVariable variable)
  {
    // The variable's type is computed through its own resolver against the current context on each
    // lookup.
    return variable.typeResolver().resolveType(context);
  }

  @Override
  ElStaticAnalyzer.Result dotSuffix(AstDotSuffix suffix, ElNodeVisitor.Arg arg)
  {
    // A null arg means the suffix is outside a chain or follows an unknown step.
    if (arg == null)
    {
      return ElStaticAnalyzer.Result.UNKNOWN;
    }

    if (arg.target().equals(ElStaticAnalyzer.Result.UNKNOWN))
    {
      return ElStaticAnalyzer.Result.UNKNOWN;
    }
    return propertyOrMethod(arg, suffix.getImage());
  }

  @Override
  ElStaticAnalyzer.Result bracketSuffix(AstBracketSuffix suffix, ElNodeVisitor.Arg arg)
  {
    if (arg == null)
    {
      return ElStaticAnalyzer.Result.UNKNOWN;
    }

    if (arg.target().equals(ElStaticAnalyzer.Result.UNKNOWN))
    {
      return ElStaticAnalyzer.Result.UNKNOWN;
    }

    if (suffix.jjtGetNumChildren() != 1)
    {
      return ElStaticAnalyzer.Result.UNKNOWN;
    }

    var exprNode = suffix.jjtGetChild(0);

    // An integer index into an array type gives the element type, and the index text becomes the
    // known value, without any property lookup. An integer index on a non-array target falls
    // through to the Object result below.
    if ((exprNode instanceof AstInteger) && arg.target().type().isArray())
    {
      // It could be a list, but we cannot know.
      // So, we cannot search for a property.
      return new ElStaticAnalyzer.Result(arg.target().type().elementType(), null, List.of(exprNode.getImage()));
    }
    else if (exprNode instanceof AstIdentifier identifier)
    {
      // Handles expressions like:
      // data[order.id].something
      return propertyOrMethod(arg, identifier.getImage());
    }
    // String keys, nested expressions and everything else give Object; the image can be null for
    // non-leaf nodes, which Arrays.asList accepts and List.of would not.
    return new ElStaticAnalyzer.Result(types.object(), null, Arrays.asList((Object) exprNode.getImage()));
  }

  private ElStaticAnalyzer.Result propertyOrMethod(ElNodeVisitor.Arg arg, String identifier)
  {
    // No match gives UNKNOWN. A method match carries one entry per call argument, and a property
    // match carries no values.
    PropertyOrMethodResolver.Result result = PropertyOrMethodResolver.propertyOrMethod(arg, identifier);

    if (result.isEmpty())
    {
      return ElStaticAnalyzer.Result.UNKNOWN;
    }
    else if (result.method().isPresent())
    {
      // For b.m(1, x), where x has no known value, the values are the parsed 1 and null;
      // Stream.toList keeps that null element.
      var args = arg.methodArgs().stream().map(this::toMethodArg).toList();
      return new ElStaticAnalyzer.Result(result.type(), result.method().get(), args);
    }
    else
    {
      return new ElStaticAnalyzer.Result(result.type(), result.property().get(), List.of());
    }
  }

  @Override
  ElStaticAnalyzer.Result mapEntry(AstMapEntry entry)
  {
    // map builds its result without visiting its children, so an entry is never expected to reach
    // the visitor.
    return unexpected(entry);
  }

  /**
   * Returns the first evaluated value of a method argument, or null if there is none.
   */
  private Object toMethodArg(ElStaticAnalyzer.Result arg)
  {
    if (arg.arguments().isEmpty())
    {
      return null;
    }
    return arg.arguments().get(0);
  }

}
