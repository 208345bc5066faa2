package ch.veltavan.ivy.java.conversion;

import ch.veltavan.api.API;
import ch.veltavan.ivy.scripting.language.refactor.Type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.PrimitiveType;

/**
 * A set of Java refactorings.
 */
public final class JavaRefactorings {

  /**
   * Renames the type from into to; RenameType reads both as qualified names.
   */
  public record RenameTypeRefactoring(
      String from,
      String to) {}

  public record RenamePackageRefactoring(String from, String to) {

    /**
     * Passed to SearchAndEdit as the search pattern for the old package name.
     */
    public String searchPattern() {
      return new Type(from).pattern();
    }
  }

  public record RenameMethodRefactoring(String type, String from, String to) {}

  /**
   * Possible expression converter for argument.
   */
  public interface ExpressionConverter {
    /**
     * Converts the original expression
     *
     * @param original the expression to convert
     * @return the converted expression
     */
    Expression convert(Expression original);
  }

  /**
   * Rewrites argument argNr of calls to method on type through converter; CAST_TO_LONG and
   * CONVERT_INTEGER_TO_LONG are the converters defined here.
   */
  public record ConvertMethodArgumentRefactoring(
          String type,
          String method,
          int argNr,
          String argType,
          ExpressionConverter converter) {}

  /**
   * All constructor mappings for one type; calls to its constructors become builder method calls
   * on builderType, which equals type unless given separately.
   */
  public record ConstructorsToBuildersRefactoring(
      String type,
      String builderType,
      ConstructorToBuilderRefactoring[] constructors) {}

  public static final class ConstructorsMapper {

    /**
     * Filled by ConstructorMapper.to, one entry per call, in call order.
     */
    private final List<ConstructorToBuilderRefactoring> constructors = new ArrayList<>();

    /**
     * Returns a new array, so later additions to the mapper do not change refactorings already
     * built.
     */
    ConstructorToBuilderRefactoring[] constructors() {
      return constructors.toArray(ConstructorToBuilderRefactoring[]::new);
    }

    /**
     * Creates a new BuilderMethod of the given name.
     *
     * @param methodName the name of the builder method
     * @return a builder method mapper
     */
    public BuilderMethod builderMethod(String methodName) {
      // Without an explicit mapping the constructor argument is passed on unchanged.
      return new BuilderMethod(methodName, ArgumentMapping.IDENTITY);
    }

    /**
     * Creates a new BuilderMethod of the given name.
     * @param methodName the name of the builder method
     * @param mapping how to copy the related constructor argument
     *
     * @return a builder method mapper
     */
    public BuilderMethod builderMethod(String methodName, ArgumentMapping mapping) {
      return new BuilderMethod(methodName, mapping);
    }

    /**
     * Creates a new ConstructorMapper for the given constructor argument types.
     *
     * @param constructorArgs the constructor arguments
     * @return a constructor mapper
     */
    public ConstructorMapper constructor(Class<?>... constructorArgs) {
      return new ConstructorMapper(constructorArgs);
    }

    /**
     * Maps a constructor to builder methods.
     */
    public final class ConstructorMapper {

      private final Class<?>[] constructorArgs;

      public ConstructorMapper(Class<?>[] constructorArgs) {
        this.constructorArgs = constructorArgs;
      }

      /**
       * Converts the constructor to the builder method.
       *
       * <p>
       * The constructor parameters will be mapped to the builder methods in the corresponding order.
       * The number of builder methods must match the number of constructor arguments.
       * </p>
       *
       * @param builderMethods the builder methods, one per constructor argument
       */
      public void to(BuilderMethod... builderMethods) {
        // Builder methods map onto constructor parameters by position, e.g.
        // constructor(String.class, int.class).to(builderMethod("name"), builderMethod("age")); a
        // count mismatch is rejected before anything is added.
        API.checkParameterTrue(builderMethods.length == constructorArgs.length, "builderMethods");
        constructors.add(new ConstructorToBuilderRefactoring(constructorArgs, builderMethods));
      }

    }

  }

  /**
   * Maps a constructor to builder methods.
   */
  public record ConstructorToBuilderRefactoring(
      Class<?>[] constructorArgs,
      BuilderMethod[] methods) {
  }

  public record ChangeBaseClassRefactoring(
      String from,
      String to) {}

  public record BuilderMethod(String methodName, ArgumentMapping mapping /* IDENTITY, PROVIDER */) {

  }

  /**
   * Defines how the constructor arguments are mapped to the builder method.
   */
  public interface ArgumentMapping {

    /**
     * Adds the argument in the builder method call
     */
    ArgumentMapping IDENTITY = (method, argument) -> method.arguments().add(argument);

    /**
     * Convert the argument to a provider
     */
    ArgumentMapping PROVIDER = (method, argument) -> {
      // Makes the argument the body of a parameterless lambda, so the builder receives a provider
      // and the expression runs only when the provider is called.
      var lambda = method.getAST().newLambdaExpression();
      // The argument is attached as is, so it must not already have a parent; JDT rejects a node
      // that is still attached elsewhere.
      lambda.setBody(argument);
      lambda.setParentheses(false);
      method.arguments().add(lambda);
    };

    /**
     * Maps the argument of the constructor in the given builder method
     *
     * @param method the method to map the argument to
     * @param argument the argument to convert and add to the method
     */
    void map(MethodInvocation method, Expression argument);
  }

  public record AddGenericParamRefactoring(
      String type,
      String typeParam) {}

  /**
   * Wraps the expression in a long cast: x becomes (long) x. The original is copied because a JDT
   * node can have only one parent.
   */
  public static final ExpressionConverter CAST_TO_LONG = original -> {
    var ast = original.getAST();
    var cast = ast.newCastExpression();
    cast.setType(ast.newPrimitiveType(PrimitiveType.LONG));
    cast.setExpression((Expression) ASTNode.copySubtree(ast, original));
    return cast;
  };

  /**
   * Null-safe unboxing: x becomes x == null ? null : x.longValue(). The original is copied twice
   * because each use needs its own node.
   */
  public static final ExpressionConverter CONVERT_INTEGER_TO_LONG = original -> {
    var ast = original.getAST();
    var condExpr = ast.newConditionalExpression();

    var condition = ast.newInfixExpression();
    condition.setLeftOperand((Expression) ASTNode.copySubtree(ast, original));
    condition.setRightOperand(ast.newNullLiteral());
    condition.setOperator(InfixExpression.Operator.EQUALS);
    condExpr.setExpression(condition);

    var thenExpr = ast.newNullLiteral();
    condExpr.setThenExpression(thenExpr);

    var elseExpr = ast.newMethodInvocation();
    elseExpr.setExpression((Expression) ASTNode.copySubtree(ast, original));
    elseExpr.setName(ast.newSimpleName("longValue"));
    condExpr.setElseExpression(elseExpr);

    return condExpr;
  };

  private final List<RenamePackageRefactoring> renamePackages;
  private final List<RenameTypeRefactoring> renameTypes;
  private final List<RenameMethodRefactoring> renameMethods;
  private final List<AddGenericParamRefactoring> addGenericParams;
  private final List<ChangeBaseClassRefactoring> changeBaseClasses;
  /**
   * Filled only by the constructor, with one SearchAndEdit per refactoring.
   */
  private final List<SearchAndEdit> searchAndEdits = new ArrayList<>();
  private final List<ConstructorsToBuildersRefactoring> constructorsToBuilders;

  private JavaRefactorings(
          List<RenamePackageRefactoring> renamePackages, List<RenameTypeRefactoring> renameTypes,
          List<RenameMethodRefactoring> renameMethods, List<AddGenericParamRefactoring> addGenericParams,
          List<ChangeBaseClassRefactoring> changeBaseClasses,
          List<ConstructorsToBuildersRefactoring> constructorsToBuilders, List<ConvertMethodArgumentRefactoring> methodArguments) {
    this.renamePackages = renamePackages;
    // Read-only views over the lists handed in by the Builder.
    this.renameTypes = Collections.unmodifiableList(renameTypes);
    this.renameMethods = Collections.unmodifiableList(renameMethods);
    this.addGenericParams = Collections.unmodifiableList(addGenericParams);
    this.changeBaseClasses = Collections.unmodifiableList(changeBaseClasses);
    this.constructorsToBuilders = Collections.unmodifiableList(constructorsToBuilders);
    // Fixed order, whatever order the builder calls were made in: package renames, type renames,
    // method renames, generic params, base class changes, constructors to builders, then argument
    // conversions. searchAndEdits returns them in this order.
    renamePackages.forEach(this::renamePackage);
    renameTypes.forEach(this::renameType);
    renameMethods.forEach(this::renameMethod);
    addGenericParams.forEach(this::addGenericParam);
    changeBaseClasses.forEach(this::changeBaseClass);
    constructorsToBuilders.forEach(this::constructorToBuilder);
    methodArguments.forEach(this::methodArgument);
  }

  private void renamePackage(RenamePackageRefactoring renamePackage) {
    searchAndEdits.add(new RenamePackage(renamePackage));
  }

  private void renameType(RenameTypeRefactoring renameType) {
    searchAndEdits.add(new RenameType(renameType));
  }

  private void renameMethod(RenameMethodRefactoring renameMethod) {
    searchAndEdits.add(new RenameMethod(renameMethod));
  }

  private void changeBaseClass(ChangeBaseClassRefactoring changeBaseClass) {
    searchAndEdits.add(new ChangeBaseClass(changeBaseClass));
  }

  private void addGenericParam(AddGenericParamRefactoring addGenericParam) {
    searchAndEdits.add(new AddGenericParam(addGenericParam));
  }

  private void constructorToBuilder(ConstructorsToBuildersRefactoring constrsToBldrs) {
    searchAndEdits.add(new ConstructorsToBuilder(constrsToBldrs));
  }

  private void methodArgument(ConvertMethodArgumentRefactoring methodArgument) {
    searchAndEdits.add(new ConvertMethodArgument(methodArgument));
  }

  public List<RenameTypeRefactoring> renameTypes() {
    return renameTypes;
  }

  public List<RenamePackageRefactoring> renamePackages() {
    return renamePackages;
  }

  public List<RenameMethodRefactoring> renameMethods() {
    return renameMethods;
  }

  public List<AddGenericParamRefactoring> addGenericParams() {
    return addGenericParams;
  }

  public List<ChangeBaseClassRefactoring> changeBaseClasses() {
    return changeBaseClasses;
  }

  public List<ConstructorsToBuildersRefactoring> constructorsToBuilders() {
    return constructorsToBuilders;
  }

  public List<SearchAndEdit> searchAndEdits() {
    return searchAndEdits;
  }

  public static Builder builder() {
    return new Builder();
  }

  /***
   * Builds a new JavaRefactorings
   */
  public static final class Builder {

    private final List<RenamePackageRefactoring> renamePackages = new ArrayList<>();
    private final List<RenameTypeRefactoring> renameTypes = new ArrayList<>();
    private final List<RenameMethodRefactoring> renameMethods = new ArrayList<>();
    private final List<AddGenericParamRefactoring> addGenericParams = new ArrayList<>();
    private final List<ChangeBaseClassRefactoring> changeBaseClasses = new ArrayList<>();
    private final List<ConstructorsToBuildersRefactoring> constructorsToBuilders = new ArrayList<>();
    private final List<ConvertMethodArgumentRefactoring> methodArguments = new ArrayList<>();

    public Builder renamePackage(String from, String to) {
      renamePackages.add(new RenamePackageRefactoring(from, to));
      return this;
    }

    public Builder renameType(String from, String to) {
      renameTypes.add(new RenameTypeRefactoring(from, to));
      return this;
    }

    public Builder renameMethod(String type, String fromMethod, String toMethod) {
      renameMethods.add(new RenameMethodRefactoring(type, fromMethod, toMethod));
      return this;
    }

    public Builder addGenericParam(String type, String typeParam) {
      addGenericParams.add(new AddGenericParamRefactoring(type, typeParam));
      return this;
    }

    public Builder changeBaseClass(String fromType, String toType) {
      changeBaseClasses.add(new ChangeBaseClassRefactoring(fromType, toType));
      return this;
    }

    /**
     * Refactors the constructors of a type into builder methods of the same type
     *
     * @param type the qualified name of the type
     * @param builder a builder of Constructor to Builder method relations
     *
     * @return this builder
     */
    public Builder constructorsToBuilders(String type, ConstructorsBuilder builder) {
      // The builder methods are expected on the type itself.
      return constructorsToBuilders(type, type, builder);
    }

    /**
     * Refactors the constructors of a type into builder methods of another type
     *
     * @param type the qualified name of the type to replace
     * @param builderType the qualified name of the type which contains the given builder methods
     * @param builder a builder of Constructor to Builder method relations
     *
     * @return this builder
     */
    public Builder constructorsToBuilders(String type, String builderType, ConstructorsBuilder builder) {
      var mapper = new ConstructorsMapper();
      // The callback must fill the mapper before its constructors are copied into the refactoring.
      builder.build(mapper);
      constructorsToBuilders.add(new ConstructorsToBuildersRefactoring(type, builderType, mapper.constructors()));
      return this;
    }

    public Builder convertMethodArgument(String type, String method, int argNr, String argType, ExpressionConverter converter) {
      methodArguments.add(new ConvertMethodArgumentRefactoring(type, method, argNr, argType, converter));
      return this;
    }

    public JavaRefactorings toJavaRefactorings() {
      return new JavaRefactorings(renamePackages, renameTypes, renameMethods, addGenericParams, changeBaseClasses, constructorsToBuilders, methodArguments);
    }
  }

  /**
   * Callback that registers constructor mappings, e.g.
   * mapper.constructor(String.class).to(mapper.builderMethod("name")).
   */
  public interface ConstructorsBuilder {
    void build(ConstructorsMapper mapper);
  }

}
