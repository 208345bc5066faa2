/*
 * Describes the scope an IvyScript inscription on one process element is checked against: its
 * script engine, required return type, and input, output and environment variables. The nested
 * Builder collects these settings, and toModel copies them into an immutable model. Variables are
 * not stored; each getter calls its suppliers again, so results reflect the state at the time of
 * the call. getVariables joins inputs, outputs and the single environment variable.
 * setRequiredReturnType returns a new model and leaves this one unchanged.
 */
package ch.veltavan.ivy.datawrapper.scripting;

import static ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables.OUT;

import ch.veltavan.ivy.process.config.script.input.InputVariableFactory;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.event.start.StartEvent;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp.HelpContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.ivy.scripting.vars.IvyMemberVariableFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

public final class IvyScriptInscriptionModel
{
  private final IIvyClass<?> requiredReturnType;
  private final IIvyScriptEngine ivyScriptEngine;
  private final NodeElement processElement;
  /**
   * Null means no default input variables from InputVariableFactory; any other value is the help
   * context those variables get.
   */
  private final HelpContext inVariableHelpContext;
  private final List<Supplier<Variable>> additionalInVariablesProviders;
  private final Supplier<List<Variable>> outputVariablesProvider;
  /**
   * May be null, in which case getInputVariables skips it.
   */
  private final Supplier<List<Variable>> lazyAdditionalInVariablesSupplier;

  private IvyScriptInscriptionModel(IIvyScriptEngine ivyScriptEngine, NodeElement processElement,
      IIvyClass<?> requiredReturnType, Supplier<List<Variable>> outVariablesProvider,
      List<Supplier<Variable>> additionalInVariablesProvider,
      Supplier<List<Variable>> lazyAdditionalInVariablesSupplier, HelpContext inVariableHelpContext)
  {
    this.ivyScriptEngine = ivyScriptEngine;
    this.processElement = processElement;
    this.requiredReturnType = requiredReturnType;
    this.outputVariablesProvider = outVariablesProvider;
    // The Builder already passes a fresh copy; setRequiredReturnType passes the list this model
    // already wrapped.
    this.additionalInVariablesProviders = Collections.unmodifiableList(additionalInVariablesProvider);
    this.lazyAdditionalInVariablesSupplier = lazyAdditionalInVariablesSupplier;
    this.inVariableHelpContext = inVariableHelpContext;
  }

  public Set<Variable> getInputVariables()
  {
    // A HashSet merges entries that Variable.equals treats as the same, and it does not keep the
    // order the sources were added in.
    Set<Variable> inputVariables = new HashSet<>();
    if (this.inVariableHelpContext != null)
    {
      IIvyScriptClassRepository repo = this.ivyScriptEngine.getClassRepository();
      InputVariableFactory inFactory = new InputVariableFactory(repo, this.processElement)
          .context(this.inVariableHelpContext);
      inputVariables.addAll(inFactory.getInVariables());
    }
    if (this.additionalInVariablesProviders != null)
    {
      // Each supplier is called again on every call, so a supplier's result can change between
      // calls.
      this.additionalInVariablesProviders.forEach(variableProvider -> inputVariables.add(variableProvider.get()));
    }
    if (this.lazyAdditionalInVariablesSupplier != null)
    {
      lazyAdditionalInVariablesSupplier.get().forEach(inputVariables::add);
    }
    return Collections.unmodifiableSet(inputVariables);
  }

  public List<Variable> getOutputVariables()
  {
    return this.outputVariablesProvider.get();
  }

  public List<Variable> getEnvironmentVariables()
  {
    // Always a one-element list holding the ivy variable, built anew from the current class
    // repository.
    IIvyScriptClassRepository repo = this.ivyScriptEngine.getClassRepository();
    Variable ivy = new IvyMemberVariableFactory(repo).getIvyVariable();
    return List.of(ivy);
  }

  public List<Variable> getVariables()
  {
    // Inputs come first, then outputs, then the environment variable; duplicates are removed only
    // among the inputs, not across the three groups.
    List<Variable> variables = new ArrayList<>(getInputVariables());
    variables.addAll(getOutputVariables());
    variables.addAll(getEnvironmentVariables());
    return Collections.unmodifiableList(variables);
  }

  public IIvyClass<?> getRequiredReturnType()
  {
    return this.requiredReturnType;
  }

  public IvyScriptInscriptionModel setRequiredReturnType(Function<IIvyScriptClassRepository, IIvyClass<?>> ivyClass)
  {
    // The function is applied to the repository now, and the new model shares every other field
    // with this one.
    IIvyClass<?> returnType = ivyClass.apply(getIvyScriptClassRepository());
    return new IvyScriptInscriptionModel(ivyScriptEngine, processElement, returnType, this.outputVariablesProvider,
        this.additionalInVariablesProviders, this.lazyAdditionalInVariablesSupplier, this.inVariableHelpContext);
  }

  public IIvyScriptClassRepository getIvyScriptClassRepository()
  {
    return this.ivyScriptEngine.getClassRepository();
  }

  public IIvyScriptEngine getIvyScriptEngine()
  {
    return this.ivyScriptEngine;
  }

  /**
   * @return the project that owns this model's script engine, or <code>null</code> if none does
   */
  public IIvyProject getIvyProject()
  {
    // Projects are matched by engine identity (==), not equals; the first match in the manager's
    // list wins.
    return IIvyProjectManager.instance().getIvyProjects().stream()
        .filter(project -> project.getIvyScriptEngine() == ivyScriptEngine)
        .findFirst()
        .orElse(null);
  }

  public static Builder create(IIvyScriptEngine ivyScriptEngine, NodeElement processElement)
  {
    return new Builder(ivyScriptEngine, processElement);
  }

  public static final class Builder
  {
    /**
     * The default output supplier yields an empty list, so a model built without output settings
     * has no output variables.
     */
    private static final Supplier<List<Variable>> EMPTY_VARIABLE_SUPPLIER = Collections::emptyList;

    private final IIvyScriptEngine ivyScriptEngine;
    private final NodeElement processElement;
    private IIvyClass<?> requiredReturnType;
    private final List<Supplier<Variable>> additionalInputVariableSuppliers = new ArrayList<>();
    private Supplier<List<Variable>> outputVariablesSupplier = EMPTY_VARIABLE_SUPPLIER;
    private HelpContext inVariableHelpContext = HelpContext.DEFAULT;
    private Supplier<List<Variable>> lazyAdditionalInputVarSuppliers;

    public Builder(IIvyScriptEngine ivyScriptEngine, NodeElement processElement)
    {
      this.ivyScriptEngine = ivyScriptEngine;
      this.processElement = processElement;
      // A StartEvent gets no default input variables (help context null); any other element gets
      // them with HelpContext.DEFAULT.
      useDefaultInVariable(!(processElement instanceof StartEvent));
    }

    public Builder useDefaultInVariable(boolean useIn)
    {
      return useDefaultInVariable(useIn, HelpContext.DEFAULT);
    }

    public Builder useDefaultInVariable(HelpContext helpContext)
    {
      return useDefaultInVariable(true, helpContext);
    }

    private Builder useDefaultInVariable(boolean useIn, HelpContext helpContext)
    {
      // False stores null, which getInputVariables reads as no default inputs, whatever help
      // context was passed.
      this.inVariableHelpContext = useIn ? helpContext : null;
      return this;
    }

    /**
     * Replaces any earlier lazy supplier, so only the last one is kept; its whole list is added to
     * the inputs.
     */
    public Builder additionalInputVariablesSuppliers(Supplier<List<Variable>> lazyAdditionalInputVarSupplier)
    {
      this.lazyAdditionalInputVarSuppliers = lazyAdditionalInputVarSupplier;
      return this;
    }

    public Builder additionalInputVariableSupplier(Supplier<Variable> additionalInputVarSupplier)
    {
      // Appends, so repeated calls add one supplier each.
      this.additionalInputVariableSuppliers.add(additionalInputVarSupplier);
      return this;
    }

    public Builder addDefaultOutputVariables()
    {
      // Passed as a method reference, so the process data class is looked up only when the model
      // asks for its outputs.
      outputVariablesSupplier(this::getDefaultOutputVariables);
      return this;
    }

    public Builder outputVariablesSupplier(Supplier<List<Variable>> outputVariablesSupplier)
    {
      this.outputVariablesSupplier = outputVariablesSupplier;
      return this;
    }

    public Builder requiredReturnType(QualifiedType returnType)
    {
      // Only the raw type name is resolved; generic arguments of the qualified type are dropped.
      return requiredReturnType(getClassForName(returnType.getRawType()));
    }

    public Builder requiredReturnType(IIvyClass<?> returnType)
    {
      this.requiredReturnType = returnType;
      return this;
    }

    public IvyScriptInscriptionModel toModel()
    {
      // The supplier list is copied, so suppliers added to this builder later do not reach models
      // already built.
      return new IvyScriptInscriptionModel(ivyScriptEngine, processElement, requiredReturnType,
              outputVariablesSupplier,
              Collections.unmodifiableList(new ArrayList<>(this.additionalInputVariableSuppliers)),
              this.lazyAdditionalInputVarSuppliers, this.inVariableHelpContext);
    }

    private List<Variable> getDefaultOutputVariables()
    {
      return Collections.singletonList(OUT.getVariable(getProcessDataClass(), HelpContext.DEFAULT));
    }

    private IIvyClass<?> getProcessDataClass()
    {
      // The type comes from the root process's data type, e.g. the data class of the process that
      // contains this element.
      String processDataTypeName = this.processElement.getRootProcess().getDataType().getRawType();
      return getClassForName(processDataTypeName);
    }

    private IIvyClass<?> getClassForName(String className)
    {
      return this.ivyScriptEngine.getClassRepository().getIvyClassForName(className);
    }
  }
}
