/*
 * Collects declarative Java refactorings through Builder and turns each into a SearchAndEdit when
 * built. The constructor groups the resulting search-and-edits by kind in a fixed order: type
 * renames, method renames, generic parameters, base classes, then constructor-to-builder
 * conversions. JavaFile runs them in that order. Constructor-to-builder mappings are written
 * through a callback that receives a ConstructorsMapper and declares each constructor signature
 * with its builder methods.
 */
package ch.veltavan.ivy.designer.project.internal.convert.java;

import ch.veltavan.api.API;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.LambdaExpression;
import org.eclipse.jdt.core.dom.MethodInvocation;

public final class JavaRefactorings
{
  /**
   * Receives the callback's declarations; each `constructor(...).to(...)` call adds one signature,
   * in call order.
   */
  public static final class ConstructorsMapper
  {
    private final List<ConstructorToBuilderRefactoring> constructors = new ArrayList<>();

    ConstructorToBuilderRefactoring[] constructors()
    {
      return this.constructors.toArray(ConstructorToBuilderRefactoring[]::new);
    }

    public BuilderMethod builderMethod(String methodName)
    {
      return new BuilderMethod(methodName, ArgumentMapping.IDENTITY);
    }

    public BuilderMethod builderMethod(String methodName, ArgumentMapping mapping)
    {
      return new BuilderMethod(methodName, mapping);
    }

    public ConstructorMapper constructor(Class<?>... constructorArgs)
    {
      return new ConstructorMapper(constructorArgs);
    }

    public final class ConstructorMapper
    {
      private final Class<?>[] constructorArgs;

      public ConstructorMapper(Class<?>[] constructorArgs)
      {
        this.constructorArgs = constructorArgs;
      }

      public void to(BuilderMethod... builderMethods)
      {
        // Requires one builder method per constructor argument; ConstructorsToBuilder depends on
        // this to index methods by argument position.
        API.checkParameterTrue(builderMethods.length == this.constructorArgs.length, "builderMethods");
        ConstructorsMapper.this.constructors.add(
                new ConstructorToBuilderRefactoring(this.constructorArgs, builderMethods));
      }
    }
  }

  public static interface ConstructorsBuilder
  {
    void build(ConstructorsMapper mapping);

  }

  public static interface ArgumentMapping
  {
    /**
     * Passes the argument unchanged, giving `.name(x)`.
     */
    static final ArgumentMapping IDENTITY = (method, argument) -> method.arguments().add(argument);
    static final ArgumentMapping PROVIDER = (method, argument) ->
    {
      // Makes the argument the body of a new lambda with no parameters, so the builder method
      // receives a supplier of the value instead of the value itself.
      LambdaExpression lambda = method.getAST().newLambdaExpression();
      lambda.setBody(argument);
      lambda.setParentheses(false);
      method.arguments().add(lambda);
    };

    void map(MethodInvocation method, Expression argument);
  }


  public static record AddGenericParamRefactoring(String type, String typeParam)
  {
  }

  public static record RenameTypeRefactoring(String from, String to)
  {
  }

  public static record RenameMethodRefactoring(String type, String from, String to)
  {
  }

  public static record ConstructorToBuilderRefactoring(Class<?>[] constructorArgs, BuilderMethod[] methods)
  {
  }

  public static record BuilderMethod(String methodName, ArgumentMapping mapping)
  {
  }

  public static record ConstructorsToBuildersRefactoring(String type, String builderType, ConstructorToBuilderRefactoring[] constructors)
  {
  }

  public static record ChangeBaseClassRefactoring(String from, String to)
  {
  }

  private final List<RenameTypeRefactoring> renameTypes;
  private final List<RenameMethodRefactoring> renameMethods;
  private final List<AddGenericParamRefactoring> addGenericParams;
  private final List<ChangeBaseClassRefactoring> changeBaseClasses;
  private final List<ConstructorsToBuildersRefactoring> constructorsToBuilders;

  private final List<SearchAndEdit> searchAndEdits = new ArrayList<>();

  private JavaRefactorings(List<RenameTypeRefactoring> renameTypes, List<RenameMethodRefactoring> renameMethods,
          List<AddGenericParamRefactoring> addGenericParams, List<ChangeBaseClassRefactoring> changeBaseClasses,
          List<ConstructorsToBuildersRefactoring> constructorsToBuilders)
  {
    // The getters return read-only views of the lists passed in.
    this.renameTypes = Collections.unmodifiableList(renameTypes);
    this.renameMethods = Collections.unmodifiableList(renameMethods);
    this.addGenericParams = Collections.unmodifiableList(addGenericParams);
    this.changeBaseClasses = Collections.unmodifiableList(changeBaseClasses);
    this.constructorsToBuilders = Collections.unmodifiableList(constructorsToBuilders);
    // This call order fixes the order of searchAndEdits, and so the order in which each file's
    // edits are queued on the shared rewrite.
    renameTypes.forEach(this::renameType);
    renameMethods.forEach(this::renameMethod);
    addGenericParams.forEach(this::addGenericParam);
    changeBaseClasses.forEach(this::changeBaseClass);
    constructorsToBuilders.forEach(this::constructorToBuilder);
  }

  private void renameType(RenameTypeRefactoring renameType)
  {
    this.searchAndEdits.add(new RenameType(renameType));
  }

  private void renameMethod(RenameMethodRefactoring renameMethod)
  {
    this.searchAndEdits.add(new RenameMethod(renameMethod));
  }

  private void changeBaseClass(ChangeBaseClassRefactoring changeBaseClass)
  {
    this.searchAndEdits.add(new ChangeBaseClass(changeBaseClass));
  }

  private void addGenericParam(AddGenericParamRefactoring addGenericParam)
  {
    this.searchAndEdits.add(new AddGenericParam(addGenericParam));
  }

  private void constructorToBuilder(ConstructorsToBuildersRefactoring constrsToBldrs)
  {
    this.searchAndEdits.add(new ConstructorsToBuilder(constrsToBldrs));
  }

  public List<RenameTypeRefactoring> renameTypes()
  {
    return this.renameTypes;
  }

  public List<RenameMethodRefactoring> renameMethods()
  {
    return this.renameMethods;
  }

  public List<AddGenericParamRefactoring> addGenericParams()
  {
    return this.addGenericParams;
  }

  public List<ChangeBaseClassRefactoring> changeBaseClasses()
  {
    return this.changeBaseClasses;
  }

  public List<ConstructorsToBuildersRefactoring> constructorsToBuilders()
  {
    return this.constructorsToBuilders;
  }

  public List<SearchAndEdit> searchAndEdits()
  {
    return this.searchAndEdits;
  }

  public static Builder builder()
  {
    return new Builder();
  }

  public static final class Builder
  {
    private final List<RenameTypeRefactoring> renameTypes = new ArrayList<>();
    private final List<RenameMethodRefactoring> renameMethods = new ArrayList<>();
    private final List<AddGenericParamRefactoring> addGenericParams = new ArrayList<>();
    private final List<ChangeBaseClassRefactoring> changeBaseClasses = new ArrayList<>();
    private final List<ConstructorsToBuildersRefactoring> constructorsToBuilders = new ArrayList<>();

    public Builder renameType(String from, String to)
    {
      this.renameTypes.add(new RenameTypeRefactoring(from, to));
      return this;
    }

    public Builder renameMethod(String type, String fromMethod, String toMethod)
    {
      this.renameMethods.add(new RenameMethodRefactoring(type, fromMethod, toMethod));
      return this;
    }

    public Builder addGenericParam(String type, String typeParam)
    {
      this.addGenericParams.add(new AddGenericParamRefactoring(type, typeParam));
      return this;
    }

    public Builder changeBaseClass(String fromType, String toType)
    {
      this.changeBaseClasses.add(new ChangeBaseClassRefactoring(fromType, toType));
      return this;
    }

    /**
     * Uses the converted type itself as the builder type, so calls become
     * `Type.builder()...build()`.
     */
    public Builder constructorsToBuilders(String type, ConstructorsBuilder builder)
    {
      return constructorsToBuilders(type, type, builder);
    }

    public Builder constructorsToBuilders(String type, String builderType, ConstructorsBuilder constructors)
    {
      var mapper = new ConstructorsMapper();
      // The callback fills the mapper, whose signatures are then copied into an array for the
      // record.
      constructors.build(mapper);
      this.constructorsToBuilders.add(new ConstructorsToBuildersRefactoring(type, builderType, mapper.constructors()));
      return this;
    }

    public JavaRefactorings toJavaRefactorings()
    {
      return new JavaRefactorings(this.renameTypes, this.renameMethods, this.addGenericParams,
              this.changeBaseClasses, this.constructorsToBuilders);
    }
  }

}
