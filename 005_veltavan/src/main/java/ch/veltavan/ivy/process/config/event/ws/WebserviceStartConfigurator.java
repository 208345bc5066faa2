/*
 * Configures a web service start by building separate IvyScript models for its input parameters,
 * result mapping, exception, task and case scripts, and registers them with scriptingImpl under
 * their keys. The parameter variable is derived from the element's call signature through
 * CallSignatureConverter and cached per signature. The to-methods hand out configurators over the
 * matching model. The task modifier is created once in the constructor and shared, while the
 * others are created anew on each call. The class can also locate the source file of a customized
 * JAX-WS bean for the element's web service name.
 */
package ch.veltavan.ivy.process.config.event.ws;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.element.casemodifier.CaseModifierConfigurator;
import ch.veltavan.ivy.process.config.element.casemodifier.CaseModifierConfigurator.ConfigurableCaseModifier;
import ch.veltavan.ivy.process.config.event.start.CallSignatureConverter;
import ch.veltavan.ivy.process.config.event.start.InputParamConfigurator;
import ch.veltavan.ivy.process.config.event.start.InputParamConfigurator.ConfigurableInputParams;
import ch.veltavan.ivy.process.config.event.start.JavaSourceFinder;
import ch.veltavan.ivy.process.config.event.start.ResultConfigurator;
import ch.veltavan.ivy.process.config.event.start.ResultConfigurator.ConfigurableResult;
import ch.veltavan.ivy.process.config.event.start.protect.ProtectedStartConfigurator;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierConfigurator;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierConfigurator.ConfigurableTaskModifier;
import ch.veltavan.ivy.process.model.element.event.start.WebserviceStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.util.io.resource.FileResource;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class WebserviceStartConfigurator extends AbstractProxyElementConfigurator<WebserviceStart>
  implements ConfigurableInputParams, ConfigurableResult, ConfigurableCaseModifier, ConfigurableTaskModifier
{
  private final TaskModifierConfigurator taskModifier;
  private final IvyScriptInscriptionModel scriptModel;
  private final IvyScriptInscriptionModel paramModel;
  private final IvyScriptInscriptionModel resultModel;
  private final IvyScriptInscriptionModel exceptionModel;

  /**
   * Keyed by the call signature, so a changed signature makes a new variable be computed, while
   * the entry for the old signature stays in the map.
   */
  private final Map<CallSignature, Variable> paramCache = new HashMap<>();

  public WebserviceStartConfigurator(WebserviceStart processElement, ElementConfiguratorContext ctx)
  {
    super(processElement, ctx);

    // This builder is separate from the case builder below, so the task model gets the parameter
    // variable but not the default output variables.
    this.taskModifier = TaskModifierConfigurator.createSingleTaskCreator(this,
      scriptModelBuilder().additionalInputVariableSupplier(this::getParamVariable));
    var scriptBuilder = scriptModelBuilder().additionalInputVariableSupplier(this::getParamVariable);
    // The case model is built before addDefaultOutputVariables is called on the builder.
    // paramModel, from the same builder, adds them on top for the input mapping.
    this.scriptModel = scriptBuilder.toModel();
    this.paramModel = scriptBuilder.addDefaultOutputVariables().toModel();
    // The result mapping's only output variable is the result variable from the signature, and its
    // default in variable is set for the callee result mapping help context.
    this.resultModel = scriptModelBuilder()
      .outputVariablesSupplier(() -> Collections.singletonList(getResultVariable()))
      .useDefaultInVariable(IvyScriptProcessVariableHelp.HelpContext.CALLEE_RESULT_MAPPING)
      .toModel();
    // The exception expressions see "in", typed as the root process's data class, in addition to
    // the builder's defaults.
    this.exceptionModel = scriptModelBuilder()
      .additionalInputVariableSupplier(
        () -> new Variable("in", getIvyScriptClassRepository()
          .getIvyClassForName(processElement.getRootProcess().getDataType().getRawType())))
      .toModel();

    scriptingImpl.put("input", paramModel);
    scriptingImpl.put("exception", exceptionModel);
    scriptingImpl.putTask(taskModifier);
    scriptingImpl.put("case", scriptModel);
    scriptingImpl.put("result", resultModel);
  }

  @Override
  public InputParamConfigurator toInputParamConfigurator()
  {
    return new InputParamConfigurator(this, paramModel);
  }

  @Override
  public ResultConfigurator toResultConfigurator()
  {
    return new ResultConfigurator(this, resultModel);
  }

  public ProtectedStartConfigurator toProtectedStartConfigurator()
  {
    return new ProtectedStartConfigurator(this);
  }

  public UserExceptionConfigurator toUserExceptionConfiguration()
  {
    return new UserExceptionConfigurator(this, exceptionModel);
  }

  @Override
  public TaskModifierConfigurator toTaskModifierConfigurator()
  {
    return this.taskModifier;
  }

  @Override
  public CaseModifierConfigurator toCaseModifierConfigurator()
  {
    return new CaseModifierConfigurator(this, scriptModel);
  }

  public Variable getParamVariable()
  {
    // The converter is built only when the current signature has no entry yet. The lambda ignores
    // its argument, but getSignatureConverter reads the same signature from the element that
    // served as the key.
    return paramCache.computeIfAbsent(processElement.getSignature(), signature -> getSignatureConverter().toParamVariable());
  }

  private Variable getResultVariable()
  {
    // Unlike the parameter variable, this is not cached, so each call builds a new converter.
    return getSignatureConverter().toResultVariable();
  }

  private CallSignatureConverter getSignatureConverter()
  {
    return new CallSignatureConverter(processElement.getSignature(), getIvyScriptClassRepository(),
      IvyScriptProcessVariableHelp.HelpContext.CALLEE);
  }

  public Optional<FileResource> findCustomizedJaxWsBean()
  {
    QualifiedType wsName;
    try
    {
      wsName = getWsName();
    }
    catch (UndeclaredThrowableException ex)
    {
      return Optional.empty();
    }
    var srcPath = JavaSourceFinder.findCustomizedJaxWsBean(wsName);
    // The source path is resolved against the project's file system root. Once the name has
    // resolved, the result is never empty.
    return Optional.of(project.fs().root().file(srcPath));
  }

  public QualifiedType getWsName()
  {
    // The name comes from the web service process the element belongs to, not from the element
    // itself.
    return getElement().getWebServiceProcess().getWebserviceName();
  }

}
