/*
 * Walks an Apache EL syntax tree, works out a static type for each node and collects warnings
 * where operands, beans, functions, properties or methods do not fit. validate is the entry point.
 * It records source ranges for the tree, then lets the inherited visitor send each node kind to
 * the matching override here. Most overrides visit their children through visitArgOf or visit
 * before judging the Result types that come back. All warnings go into one shared list. The root
 * type is compared with the expected types only when the walk itself reported nothing.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el.impl;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.ElArtifact;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ElMethodArgumentsValidator;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ElStaticAnalyzer.Result;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.MissingInfo;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationCode;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationResult;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElContext;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElFunction;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElLocalVariable;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ManagedBean;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType.ElMethod;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.TypeRepository;
import ch.veltavan.ivy.java.config.index.JavaClassName;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.el.parser.ArithmeticNode;
import org.apache.el.parser.AstAbstractEmpty;
import org.apache.el.parser.AstAnd;
import org.apache.el.parser.AstAssign;
import org.apache.el.parser.AstBracketSuffix;
import org.apache.el.parser.AstChoice;
import org.apache.el.parser.AstCompositeExpression;
import org.apache.el.parser.AstConcatenation;
import org.apache.el.parser.AstDeferredExpression;
import org.apache.el.parser.AstDiv;
import org.apache.el.parser.AstDotSuffix;
import org.apache.el.parser.AstDynamicExpression;
import org.apache.el.parser.AstEmpty;
import org.apache.el.parser.AstEqual;
import org.apache.el.parser.AstFalse;
import org.apache.el.parser.AstFloatingPoint;
import org.apache.el.parser.AstFunction;
import org.apache.el.parser.AstGreaterThan;
import org.apache.el.parser.AstGreaterThanEqual;
import org.apache.el.parser.AstIdentifier;
import org.apache.el.parser.AstInteger;
import org.apache.el.parser.AstLambdaExpression;
import org.apache.el.parser.AstLessThan;
import org.apache.el.parser.AstLessThanEqual;
import org.apache.el.parser.AstListData;
import org.apache.el.parser.AstLiteralExpression;
import org.apache.el.parser.AstMapData;
import org.apache.el.parser.AstMapEntry;
import org.apache.el.parser.AstMethodParameters;
import org.apache.el.parser.AstMinus;
import org.apache.el.parser.AstMod;
import org.apache.el.parser.AstMult;
import org.apache.el.parser.AstNegative;
import org.apache.el.parser.AstNot;
import org.apache.el.parser.AstNotEqual;
import org.apache.el.parser.AstNull;
import org.apache.el.parser.AstOr;
import org.apache.el.parser.AstPlus;
import org.apache.el.parser.AstSemicolon;
import org.apache.el.parser.AstSetData;
import org.apache.el.parser.AstString;
import org.apache.el.parser.AstTrue;
import org.apache.el.parser.AstValue;
import org.apache.el.parser.BooleanNode;
import org.apache.el.parser.Node;

/**
 * Validates a EL node recursively and warns about wrong el types.
 */
class ElNodeValidator extends ElNodeVisitor {
  /**
   * Holds a single null argument for null literals. Arrays.asList is used because List.of rejects
   * null elements, and result(ElType, Object) wraps its value with List.of.
   */
  private static final List<Object> NULL_ARGS = Arrays.<Object>asList((Object)null);
  private final ElContext context;
  private final TypeRepository types;
  private final TypeParser typeParser;
  /**
   * Shared by every visit method and the final type check, and never cleared. Its emptiness also
   * decides noTypeAndAlreadyErrors and whether validate runs the final type check.
   */
  private final List<ValidationResult> messages = new ArrayList<>();
  /**
   * Types the whole expression may have. An empty list disables the final type check, and only the
   * first entry feeds MissingInfo hints.
   */
  private final List<ElType> expectedTypes;
  private final MethodArgumentsValidator methodArgumentsValidator;
  /**
   * Assigned at the start of validate. The node-aware warning overloads read it, so they depend on
   * validate having run first.
   */
  private ElNodeRanges nodeRanges;

  /**
   * The repository is taken from the context once. The supplied argument validator is wrapped, and
   * its messages are appended to this list for each resolved method.
   */
  public ElNodeValidator(ElContext context, ElMethodArgumentsValidator methodArgsValidator, List<ElType> expectedTypes) {
    this.context = context;
    this.types = context.types();
    this.typeParser = new TypeParser(types);
    this.methodArgumentsValidator = new MethodArgumentsValidator(methodArgsValidator);
    this.expectedTypes = expectedTypes;
  }

  /**
   * Visits the root with no incoming Arg. The root type is checked only when nothing else was
   * reported, so a failed bean lookup, which is typed as null, does not add a second, misleading
   * type warning. The caller gets a copy of the accumulated messages.
   */
  public List<ValidationResult> validate(Node node, String expression) {
    this.nodeRanges = new ElNodeRanges(node, expression);
    Result result = visit(node, null);
    if (messages.isEmpty() && wrongType(result)) {
      if (expectedTypes.size() == 1) {
        warning("Must have type '"+firstType()+"' but has type '"+result.type().name().fullQualifiedName()+"'", ValidationCode.INVALID_TYPE);
      }
      else {
        warning("Must have any type of '"+types()+"' but has type '"+result.type().name().fullQualifiedName()+"'", ValidationCode.INVALID_TYPE);
      }
    }
    return List.copyOf(messages);
  }

  private String types() {
    // Comma-separated expected type names for the message used when several types are allowed.
    return expectedTypes.stream().map(ElType::name).map(JavaClassName::fullQualifiedName).collect(Collectors.joining(", "));
  }

  private String firstType() {
    return expectedTypes.get(0).name().fullQualifiedName();
  }

  /**
   * Reports a mismatch only when every expected type rejects the result. With expected types
   * String and Integer, any result passes, because String always accepts.
   */
  private boolean wrongType(Result result) {
    // no expected types => everything is ok
    if (expectedTypes.isEmpty()) {
      return false;
    }
    return expectedTypes.stream().allMatch(expectedType -> {
      return wrongType(result, expectedType);
    });
  }
  
  /**
   * Listener and method-expression targets also accept method references, not just values. A
   * method returning void passes for an action listener, and any resolved method passes for a
   * method expression. Other targets need plain assignability.
   */
  private boolean wrongType(Result result, ElType expectedType) {
    if (expectedType.equals(context.types().actionListener())) {
      if (isActionListener(result)) {
        return false;
      }
    }
    if (expectedType.equals(context.types().methodExpression())) {
      if (isMethodExpression(result)) {
        return false;
      }
    }
    // string cast is always ok
    if (context.types().string().equals(expectedType)) {
      return false;
    }
    return !expectedType.isAssignableFrom(result.type());
  }

  private boolean isActionListener(Result result) {
    if (result.type().equals(context.types().actionListener())) {
      return true;
    }
    // The artifact is an ElMethod only when propertyOrMethod resolved a method, which stores that
    // method as the artifact.
    if (result.artifact() != null && result.artifact() instanceof ElMethod method) {
      if (method.returnType().equals(context.types()._void())) {
        return true;
      }
    }
    return false;
  }

  private boolean isMethodExpression(Result result) {
    if (result.type().equals(context.types().methodExpression())
        || result.type().equals(context.types().actionListener())
        || (result.artifact() != null && result.artifact() instanceof ElMethod)) {
      return true;
    }
    return false;
  }

  /**
   * Warnings without a node get the range 0 to 0, as do node warnings whose node has no recorded
   * range.
   */
  private void warning(String message, ValidationCode code) {
    warning(message, code, List.of());
  }

  private void warning(String message, ValidationCode code, Object parameter) {
    messages.add(new ValidationResult(
            ProjectValidatorResult.Message.warn(0,0).text(message), 
            code,
            parameter,
            "el-validator"));
  }

  private void warning(Node node, String message, ValidationCode code) {
    warning(node, message, code, List.of());
  }

  /**
   * Positions the warning at the node's source range. The parameter, for example a MissingInfo, is
   * carried along with the result.
   */
  private void warning(Node node, String message, ValidationCode code, Object parameter) {
    var range = this.nodeRanges.of(node);
    
    var messageBuilder = range == null ? ProjectValidatorResult.Message.warn(0,0) : ProjectValidatorResult.Message.warn(range.start(), range.end());
    
    messages.add(new ValidationResult(
            messageBuilder.text(message),
            code,
            parameter,
            "el-validator"));
  }

  @Override
  Result literal(AstLiteralExpression literal) {
    return result(context.types().string(), literal.getImage());
  }
  
  @Override
  Result nil(AstNull nil) {
    // The null type is paired with NULL_ARGS through the explicit argument-list overload, because
    // the value overload would fail on a null element.
    return result(context.types()._null(), null, NULL_ARGS);
  }

  @Override
  Result string(AstString string) {
    return result(context.types().string(), string.getString());
  }

  /**
   * Handles every boolean-valued node. true and false carry their value, and/or go through
   * logicalOperator, and the remaining comparisons take exactly two operands. Equality and
   * inequality accept any pair of types. Ordering comparisons such as lt or ge need both types to
   * be assignable to each other, so comparing an Integer with a String warns. The result is
   * boolean even when a warning was added.
   */
  @Override
  Result bool(BooleanNode bool) {
    if (isBooleanValue(bool)) {
      return result(context.types()._boolean(), (Object)bool instanceof AstTrue);
    }
    var booleanType = context.types()._boolean();
    if (isLogicalOperator(bool)) {
      return logicalOperator(bool, booleanType);
    }
    checkArguments(bool, 2);
    var left = visitArgOf(bool, 0);
    var right = visitArgOf(bool, 1);
    if (!isEqualOp(bool)) {
      // A null-typed side after an earlier warning comes from a failed lookup, so comparing it
      // would only repeat that error.
      if (noTypeAndAlreadyErrors(left) || noTypeAndAlreadyErrors(right)) {
        return result(booleanType);
      }
      var compatible = left.type().isAssignableFrom(right.type()) && right.type().isAssignableFrom(left.type());
      if (!compatible) {
        warning("Arguments of operator '"+toOperatorName(bool)+"' must be the same type but are type '"+left.type().name()+"' and type '"+right.type().name()+"'", ValidationCode.INVALID_TYPE);      
      }
    }
    return result(booleanType);
  }

  /**
   * Accepts two or more operands and checks each one against boolean. Fewer than two is treated as
   * a malformed tree and throws instead of warning.
   */
  private Result logicalOperator(BooleanNode bool, ElType booleanType) {
    var numChildren = bool.jjtGetNumChildren();
    if (numChildren < 2) {
      throw new IllegalArgumentException("Node '"+bool+"' must have at least '2' arguments but has '"+numChildren+"'");
    }
    for (int pos=0; pos < numChildren; pos++) {
      var arg = visitArgOf(bool, pos);
      if (!noTypeAndAlreadyErrors(arg) && !booleanType.isAssignableFrom(arg.type())) {
        warning(logicalOperatorArgLabel(numChildren, pos)+" of operator '"+
                toOperatorName(bool)+"' must be type 'boolean' but is type '"+arg.type().name().fullQualifiedName()+"'",
                ValidationCode.INVALID_TYPE);
      }
    }
    return result(booleanType);
  }

  /**
   * Two operands are labelled Left and Right. Otherwise the labels are 1-based, so position 2 of
   * three reads 'Argument 3'.
   */
  private String logicalOperatorArgLabel(int numChildren, int pos) {
    if (numChildren==2) {
      return pos==0 ? "Left argument" : "Right argument";
    }
    return "Argument "+(pos + 1);
  }

  private boolean isBooleanValue(BooleanNode bool) {
    if ((Object)bool instanceof AstTrue || (Object)bool instanceof AstFalse) {
      return true;
    }
    else {
      return false;
    }
  }

  private boolean isLogicalOperator(BooleanNode bool) {
    if ((Object)bool instanceof AstAnd || (Object)bool instanceof AstOr) {
      return true;
    }
    else {
      return false;
    }
  }

  private boolean isEqualOp(BooleanNode bool) {
    if ((Object)bool instanceof AstEqual || (Object)bool instanceof AstNotEqual) {
      return true;
    }
    else {
      return false;
    }
  }

  @Override
  Result set(AstSetData set) {
    // Children are visited only for their own warnings. The literal gets the generic set type
    // whatever its elements are, as map and list do below.
    visitAllArgsOf(set);
    return result(context.types().set());
  }

  @Override
  Result not(AstNot not) {
    checkArguments(not, 1);
    var arg = visitArgOf(not, 0);
    // Unlike the binary operators, the operand is checked even when it has the null type from an
    // earlier failure.
    if (!context.types()._boolean().isAssignableFrom(arg.type())) {
      warning("Argument of operator 'not / !' must be type 'boolean' but is type '"+arg.type().name().fullQualifiedName()+"'", ValidationCode.INVALID_TYPE);
    }
    return result(types._boolean());
  }

  @Override
  Result mapEntry(AstMapEntry entry) {
    checkArguments(entry, 2);
    // Key and value are visited for their warnings. The entry itself has the null type, which map
    // ignores.
    visitArgOf(entry, 0);
    visitArgOf(entry, 1);
    return result(types._null());
  }

  @Override
  Result map(AstMapData map) {
    visitAllArgsOf(map);
    return result(types.map());
  }

  @Override
  Result list(AstListData list) {
    visitAllArgsOf(list);
    return result(types.list());
  }

  @Override
  Result dynamic(AstDynamicExpression dynamic) {
    checkArguments(dynamic, 1);
    // The single child is visited so its nested warnings are kept, but its type is dropped.
    visitArgOf(dynamic, 0);
    // can be any expression type => string can be used in expressions
    return result(types.string());
  }

  @Override
  Result deferred(AstDeferredExpression deferred) {
    checkArguments(deferred, 1);
    visitArgOf(deferred, 0);
    // can be any expression type => string can be used in expressions
    return result(types.string());
  }

  @Override
  Result concatenation(AstConcatenation concat) {
    // The left side must be exactly the string type, compared with equals rather than
    // assignability. The right side is visited after that check, so its warnings follow the
    // concatenation warning in the list.
    checkArguments(concat, 2);
    var left = visitArgOf(concat, 0);
    // is only allowed in Strings
    if (!types.string().equals(left.type())) {
      warning("Left argument of operator '+=' must be type '"+types.string().name().fullQualifiedName()+"' but is type '"+left.type().name().fullQualifiedName()+"'", ValidationCode.INVALID_TYPE);      
    }
    visitArgOf(concat, 1);
    return result(types.string());
  }

  @Override
  Result composite(AstCompositeExpression composite) {
    // Each child is visited for its warnings, and the whole is typed as a string.
    for (int argNr=0; argNr < composite.jjtGetNumChildren(); argNr++) {
      visitArgOf(composite, argNr);
    }
    return result(types.string());
  }

  @Override
  Result empty(AstAbstractEmpty empty) {
    // Covers both empty and not-empty. The operand may be a String, a Collection or Map subtype,
    // or an array. A null-typed operand after an earlier warning is not checked again.
    checkArguments(empty, 1);
    var arg = visitArgOf(empty, 0);
    if (noTypeAndAlreadyErrors(arg)) {
      return result(types._boolean());
    }
    if (!types.string().equals(arg.type()) &&
        !types.collection().isAssignableFrom(arg.type()) &&
        !types.map().isAssignableFrom(arg.type()) &&
        !arg.type().isArray()) {
      warning("Argument of operator '"+(((Object)empty instanceof AstEmpty) ?"empty" : "not empty")+"' must be either type 'String', 'Collection', 'Map' or an array but is type '"+arg.type().name().fullQualifiedName()+"'", ValidationCode.INVALID_TYPE);
    }
    return result(types._boolean());
  }

  /**
   * Resolves a property/method dot suffix and validates method arguments.
   */
  @Override
  Result dotSuffix(AstDotSuffix suffix, Arg arg) {
    // A suffix only has meaning after a preceding value. Without one, arg is null and the suffix
    // resolves to the null type with no warning.
    if (arg == null) {
      return result(types._null());
    }
    return propertyOrMethod(suffix, arg, suffix.getImage());
  }

  /**
   * Evaluate a property/method bracket suffix.
   */
  @Override
  Result bracketSuffix(AstBracketSuffix suffix, Arg arg) {
    if (arg == null) {
      return result(types._null());
    }
    checkArguments(suffix, 1);
    var exprNode = suffix.jjtGetChild(0);
    // Only an integer literal indexing an array gives a precise type, the element type. An
    // identifier inside the brackets is looked up as a property or method name. Any other index,
    // such as a string, or an integer on a list, gives Object. The index child is inspected only
    // by its class and is not visited.
    if (exprNode instanceof AstInteger && arg.target().type().isArray()) {
      return result(arg.target().type().elementType());
    }
    if (exprNode instanceof AstIdentifier identifier) {
      return propertyOrMethod(identifier, arg, identifier.getImage());
    }
    return result(types.object());
  }

  /**
   * A failed lookup has three possible messages: the resolver's exception text when present,
   * 'Method not found' when parentheses followed the name, and a generic message otherwise. Each
   * carries a MissingInfo and returns the null type, which makes value stop the chain. A resolved
   * method has its call arguments checked and is kept as the artifact, so later checks can tell a
   * method reference from a property.
   */
  private Result propertyOrMethod(Node node, Arg arg, String name) {
    var result = PropertyOrMethodResolver.propertyOrMethod(arg, name);
    if (result.isEmpty()) {
      if (result.throwableMessage().isPresent()) {
        warning(node, "Attribute or method '"+name+"' not found ("+result.throwableMessage().get()+")", ValidationCode.MISSING_METHOD_OR_PROPERTY, createMissingInfo(arg, name));
      }
      else if (arg.hasArgs()) {
        warning(node, "Method '"+name+"' not found", ValidationCode.MISSING_METHOD, createMissingInfo(arg, name));
      }
      else {
        warning(node, "Attribute or method '"+name+"' not found", ValidationCode.MISSING_METHOD_OR_PROPERTY, createMissingInfo(arg, name));
      }
      return result(types._null());
    }
    if (result.method().isPresent()) {
      var method = result.method().get();
      messages.addAll(methodArgumentsValidator.validate(method, arg));
      return result(result.type(), result.method().get());
    }
    return result(result.type());
  }

  /**
   * If the method or property could not be resolved, try to give possible "fixes".
   * We do this via this "MissingInfo" class. When a user selects any of the proposed
   * fixes, we will again use this class to calculate a new expression, which we will
   * replace in our code.
   */
  private MissingInfo createMissingInfo(Arg arg, String name) {
    ElType type = null;
    // when we have an expected type, we know which type the whole property or method
    // chain needs to resolve to. e.g. '#{bean.name}' -> String expected then we could
    // find properies or getters which resolve to Strings
    if (expectedTypes.size() >= 1 && expectedTypes.get(0) != null) {
      type = expectedTypes.get(0);
    }
    var targetArtifact = arg.target().artifact();
    // Argument types come from the call parameters visited in resolveValueArgs. The list is empty
    // when no parentheses followed.
    var paramTypes = arg.methodArgs().stream().map(Result::type).toList();
    return new MissingInfo(targetArtifact, arg.target().type(), name, type, paramTypes);
  }

  @Override
  Result value(AstValue value) {
    // Walks a chain such as bean.save(item) from left to right. Its children are the identifier
    // bean, the dot suffix save and the parameters (item). At position 0 there is no previous
    // result, so bean is visited with a null Arg. Position 1 gets Arg(bean result, [item result],
    // true) because the next child holds parameters. Position 2 is skipped, since those parameters
    // were already used. The first null-typed step, compared by identity, ends the chain, so one
    // missing link yields one warning.
    Result result = null;
    for (int pos=0; pos < value.jjtGetNumChildren(); pos++) {
      var args = resolveValueArgs(value, pos, result);
      var child = value.jjtGetChild(pos);
      if (!(child instanceof AstMethodParameters)) {
        result = visit(child, args);
        if (result.type() == types._null()) {
          return result;
        }
      }
    }
    return result;
  }

  private Arg resolveValueArgs(AstValue value, int pos, Result result) {
    if (result == null) {
      return null;
    }
    // Parameters are visited here, before the suffix they belong to, so warnings inside the
    // arguments come ahead of a missing-method warning.
    var args = new ArrayList<Result>();
    var hasArgs = false;
    if (pos+1 < value.jjtGetNumChildren()) {
      var nextChild = value.jjtGetChild(pos+1);
      if (nextChild instanceof AstMethodParameters) {
        var params = (AstMethodParameters)nextChild;
        args.addAll(methodParameters(params));
        hasArgs = true;
      }
    }
    return new Arg(result,args, hasArgs);
  }

  private List<Result> methodParameters(AstMethodParameters params) {
    var results = new ArrayList<Result>();
    for (int pos=0; pos < params.jjtGetNumChildren(); pos++) {
      results.add(visit(params.jjtGetChild(pos), null));
    }
    return results;
  }

  @Override
  Result semicolon(AstSemicolon semicolon) {
    checkArguments(semicolon, 2);
    // Both statements are visited for warnings, but the expression takes the type of the second.
    visitArgOf(semicolon, 0);
    return visitArgOf(semicolon, 1);
  }
  
  @Override
  Result negative(AstNegative negative) {
    // Unary minus passes its operand's result through unchanged, with no numeric check.
    return visitFirstArgOf(negative);
  }

  @Override
  Result lambda(AstLambdaExpression lambda) {
    // Lambda bodies are not visited and get the null type, so no warnings come from inside them.
    return result(types._null());
  }

  @Override
  Result integer(AstInteger integer) {
    // The type parser derives the type from the literal text, and the static helper derives the
    // value, which becomes the single argument of the result.
    return result(typeParser.parseInteger(integer.getImage()), TypeParser.parseIntegerValue(integer.getImage()));
  }

  @Override
  Result identifier(AstIdentifier identifier) {
    // Managed beans are looked up before local variables, so a bean hides a local variable of the
    // same name. A deprecated or unscoped bean is still returned and only adds warnings. An
    // unknown name yields the null type, which later steps treat as an earlier failure.
    String name = identifier.getImage();
    var mb = managedBean(name);
    if (mb.isPresent()) {
      if (mb.get().artifact() instanceof ManagedBean managedBean) {
        if (managedBean.deprecated()) {
          warning(identifier, "Managed bean '"+name+"' is deprecated", ValidationCode.DEPRECATED);
        }
        if (!managedBean.scoped()) {
          warning(identifier, "Managed bean '"+name+"' is not scoped and will not be found by JSF", ValidationCode.UNSCOPED_BEAN);
        }
      }
      return mb.get();
    }
    var lv = localVariable(name);
    if (lv.isPresent()) {
      return lv.get();
    }
    warning(identifier, "Managed bean or local variable '"+name+"' not found", ValidationCode.MISSING_BEAN_VARIABLE);
    return result(types._null());
  }

  private Optional<Result> managedBean(String name) {
    return context.managedBeans().findByName(name).map(mb -> result(mb.type(), mb));
  }

  private Optional<Result> localVariable(String name) {
    return context.localVariables().findByName(name).map(this::localVariable);
  }

  /**
   * Any IllegalStateException from resolveType is reported as a circular dependency. In that case
   * the variable gets Result.UNKNOWN rather than the null type.
   */
  private Result localVariable(ElLocalVariable variable) {
    try {
      return result(variable.typeResolver().resolveType(context), variable);
    }
    catch(IllegalStateException ex) {
      warning("Local variable '"+variable.name()+"' has a circular dependency in its value expression '"+variable.typeResolver().valueExpression().expression()+"'",
              ValidationCode.LOCAL_VAR_CIRCULAR_DEPENDENCY);
      return Result.UNKNOWN;
    }
  }
  
  @Override
  Result function(AstFunction function) {
    // Looks the function up by prefix and local name. The message shows prefix:name only when a
    // prefix was written. The function's arguments are not visited, and a missing function has the
    // null type.
    String name = function.getLocalName();
    String prefix = function.getPrefix();
    Optional<ElFunction> fct = context.functions().findByPrefixAndName(prefix, name);
    if (fct.isEmpty()) {
      if (prefix.isEmpty()) {
        warning(function, "Function '"+name+"' not found", ValidationCode.MISSING_FUNCTION);
      }
      else {
        warning(function, "Function '"+prefix+":"+name+"' not found", ValidationCode.MISSING_FUNCTION);
      }
    }
    return result(fct.map(ElFunction::returnType).orElse(types._null()));
  }
  
  @Override
  Result floatingPoint(AstFloatingPoint floating) {
    return result(typeParser.parseFloat(floating.getImage()), TypeParser.parseFloatValue(floating.getImage()));
  }

  /**
   * Things should have already been handled by the parents.
   */
  @Override
  Result unexpected(Node unexpected) {
    throw new IllegalStateException("Node '"+unexpected.getClass().getSimpleName()+"' must not be called because the parent "+unexpected.jjtGetParent().getClass().getSimpleName()+" already handles it.");
  }
  
  @Override
  Result choice(AstChoice choice) {
    // A non-boolean condition adds a warning and returns the null type without visiting either
    // branch. A null-typed branch after an earlier warning also gives the null type. Otherwise
    // inferConditionalResult combines the two branch types.
    checkArguments(choice, 3);
    var a = visitArgOf(choice, 0);
    if (!types._boolean().isAssignableFrom(a.type())) {
      warning("Conditional argument of operator '?' must be type 'boolean' but is type '"+a.type().name().fullQualifiedName()+"'", ValidationCode.INVALID_TYPE);
      return result(types._null());
    }
    var b = visitArgOf(choice, 1);
    var c = visitArgOf(choice, 2);
    if (noTypeAndAlreadyErrors(b) || noTypeAndAlreadyErrors(c)) {
      return result(types._null());
    }
    return inferConditionalResult(b.type(), c.type(), types);
  }

  @Override
  Result assign(AstAssign assign) {
    checkArguments(assign, 2);
    var left = visitArgOf(assign, 0);
    var right = visitArgOf(assign, 1);
    // The target's type must accept the value's type. The left Result is returned, so the target's
    // artifact is kept.
    if (!left.type().isAssignableFrom(right.type())) {
      warning("Can not assign a value of type '"+right.type().name().fullQualifiedName()+"' to a variable of type '"+left.type().name().fullQualifiedName()+"'", ValidationCode.INVALID_TYPE);
    }
    return left;
  }
  
  @Override
  Result arithmetic(ArithmeticNode arithmetic) {
    // Both operands are checked separately, so two non-numeric sides give two warnings. The result
    // type is still the left type combined with the right type, whatever was reported.
    checkArguments(arithmetic, 2);
    var left = visitArgOf(arithmetic, 0);
    var right = visitArgOf(arithmetic, 1);
    var leftType = new TypeConversion(left.type());
    if (!leftType.isNumeric()) {
      warning("Left argument of operator '"+toOperatorName(arithmetic)+"' must be a numeric type but is type '"+left.type().name().fullQualifiedName()+"'", ValidationCode.INVALID_TYPE);      
    }
    if (!new TypeConversion(right.type()).isNumeric()) {
      warning("Right argument of operator '"+toOperatorName(arithmetic)+"' must be a numeric type but is type '"+right.type().name().fullQualifiedName()+"'", ValidationCode.INVALID_TYPE);      
    }
    return result(leftType.combineWith(right.type()));
  }

  /**
   * Maps arithmetic node classes to the operator spellings used in messages. Other classes fall
   * back to their lower-cased toString.
   */
  private String toOperatorName(ArithmeticNode arithmetic) {
    return switch(arithmetic) {
    case AstDiv div -> "/ | div";
    case AstMinus minus -> "-";
    case AstPlus plus -> "+";
    case AstMult mult -> "*";
    case AstMod mod -> "% | mod";
    default -> arithmetic.toString().toLowerCase();
    };
  }
  
  /**
   * Equality operators and any other class use their lower-cased toString.
   */
  private String toOperatorName(BooleanNode bool) {
    return switch(bool) {
    case AstAnd and -> "and | &&";
    case AstOr or -> "or | ||";
    case AstLessThan lt -> "lt | <";
    case AstGreaterThan gt -> "gt | >";
    case AstLessThanEqual le -> "le | <=";
    case AstGreaterThanEqual ge -> "ge | >=";
    default -> bool.toString().toLowerCase();
    };
  }
  
  private Result result(ElType type) {
    return new Result(type, null);
  }

  private Result result(ElType type, ElArtifact artifact) {
    return new Result(type, artifact);
  }
  
  /**
   * The static type of the second argument picks the overload. An ElArtifact subtype goes to the
   * artifact overload. Any other object, such as a literal String or Boolean, is wrapped as the
   * single argument by List.of, which rejects null.
   */
  private Result result(ElType type, Object value) {
    return new Result(type, null, List.of(value));
  }
  
  private Result result(ElType type, ElArtifact artifact, List<Object> arguments) {
    return new Result(type, artifact, arguments);
  }

  /**
   * If already an error occurred and this arg is null, we will not try
   * to check for wrong types. Because all arguments are marked as null types as soon
   * as at least one parameter refers to a null bean.
   */
  private boolean noTypeAndAlreadyErrors(Result arg) {
    if (types._null().equals(arg.type())) {
      // Any earlier message counts here, not only one about this argument.
      if (!messages.isEmpty()) {
        return true;
      }
    }
    return false;
  }

}
