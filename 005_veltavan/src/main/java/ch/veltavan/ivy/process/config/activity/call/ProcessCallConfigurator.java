/*
 * Lets a process-call element choose and inspect its target: the process it calls and which
 * callable start of that process. Lookups go through the project's process manager. Each candidate
 * start found in the target process passes through filterMethod, so the predicate given by the
 * owning configurator decides which starts are offered as start methods, signatures or the default
 * target. The stored call target pairs a process name with a signature reference; the methods here
 * read it from the element, match it against the available starts, or replace it.
 */
package ch.veltavan.ivy.process.config.activity.call;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractElementHolder;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.element.activity.ProcessCaller;
import ch.veltavan.ivy.process.model.element.activity.value.CallSignatureRef;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.value.ProcessName;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.process.rdm.resource.ProcessCreator;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ProcessCallConfigurator extends AbstractElementHolder<ProcessCaller>
{
  /**
   * Extracts the plain process name string from a call target.
   */
  public static final Function<ProcessCallSignature, String> AS_NAME = signature ->
  signature.getProcessName().getName();
  
  public final ProjectModel project;
  public final IvyScriptInscriptionModel callModel;
  public final Predicate<CallableStartEvent> filterMethod;
  public final ProcessKind processKind;
  
  /**
   * The element and project come from the parent configurator, so both refer to the same element
   * instance.
   */
  public <P extends ProcessCaller> ProcessCallConfigurator(AbstractProxyElementConfigurator<P> parent,
          IvyScriptInscriptionModel callModel,
          Predicate<CallableStartEvent> filterMethod,
          ProcessKind processKind)
  {
    super(parent.processElement);
    this.callModel = callModel;
    this.filterMethod = filterMethod;
    this.processKind = processKind;
    this.project = parent.project;
  }

  public Optional<CallableStartEvent> getCalledStartElement()
  {
    // Resolves through CallTargetResolver, which does not apply filterMethod, so a matching start
    // is returned even if the filter would hide it.
    return CallTargetResolver.resolveStartOf(project, getElement().getCallTarget());
  }

  public StartMethod getStartMethod()
  {
    // When no start resolves, a StartMethod is built from the signature alone, which
    // getCallSignature may synthesise from the stored reference.
    return getCalledStartElement().map(StartMethod::new)
            .orElseGet(() -> new StartMethod(getCallSignature()));
  }

  /**
   * @return collection of all start methods for the stored process name
   */
  public List<StartMethod> getStartMethods()
  {
    return getStartMethodsForProcess(getElement().getCallTarget().getProcessName());
  }

  public List<CallSignatureRef> getCallSignatures()
  {
    return getCallSignaturesForProcess(getElement().getCallTarget().getProcessName())
            .map(CallSignature::toReference)
            .toList();
  }

  public CallSignature getCallSignature()
  {
    ProcessCallSignature callTarget = getElement().getCallTarget();
    CallSignatureRef ref = callTarget.getSignature();
    // Picks the first filtered start whose signature reference equals the stored one. If none
    // matches, the stored reference is turned into a signature, so callers still get a value.
    return getCallSignaturesForProcess(callTarget.getProcessName())
            .filter(start -> Objects.equals(ref, start.toReference()))
            .findFirst()
            .orElse(refAsSignature(ref));
  }

  private static CallSignature refAsSignature(CallSignatureRef ref)
  {
    // AtomicInteger gives the lambda a mutable counter. addAndGet(1) starts the names at one, so
    // input types [String, Number] become arg1 of type String and arg2 of type Number.
    AtomicInteger count = new AtomicInteger();
    List<VariableDesc> types = ref.getInputTypes().stream()
            .map(type -> new VariableDesc("arg" + count.addAndGet(1), type))
            .toList();
    return new CallSignature(ref.getName()).setInputParameters(types);
  }

  /**
   * @param processName a process name
   * @return the first found start method for the given processName or the default empty method
   */
  public ProcessCallSignature getDefaultStartMethodForProcess(ProcessName processName)
  {
    // Takes the first filtered start in search order. With no starts, or with an unknown process,
    // the signature is CallSignatureRef.EMPTY while the process name is kept.
    var method = getCallSignaturesForProcess(processName)
            .findFirst()
            .map(CallSignature::toReference)
            .orElse(CallSignatureRef.EMPTY);
    return new ProcessCallSignature(processName, method);
  }

  private List<StartMethod> getStartMethodsForProcess(ProcessName processName)
  {
    return getCallableStartEvents(processName)
            .map(StartMethod::new)
            .collect(Collectors.toList());
  }

  private Stream<CallSignature> getCallSignaturesForProcess(ProcessName processName)
  {
    return getCallableStartEvents(processName)
            .map(CallableStartEvent::getSignature);
  }

  private Stream<CallableStartEvent> getCallableStartEvents(ProcessName processName)
  {
    // An unknown process gives an empty stream, so callers see no starts rather than an error.
    return searchProcess(processName)
            .map(process -> process.getModel()
                    .search()
                    .type(CallableStartEvent.class)
                    .findDeep()
                    .stream()
                    .filter(filterMethod)
            )
            .orElseGet(Stream::empty);
  }

  /**
   * @param processName a process name
   * @return optional ivy process for the given process name
   */
  protected final Optional<IProcess> searchProcess(ProcessName processName) 
  {
    try
    {
      // A ResourceDataModelException and a missing process both end as an empty Optional.
      return Optional.ofNullable(IProjectProcessManager.of(project).findProcessByPath(processName.getName()));
    }
    catch(ResourceDataModelException ex)
    {
      return Optional.empty();
    }
  }

  /**
   * Call another process. Set first start method of the selected process as call target
   * @param targetProcess
   */
  public void selectProcess(ProcessName targetProcess)
  {
    // Replaces the whole call target, so any previously chosen start is dropped in favour of the
    // process's first filtered start.
    getElement().setCallTarget(getDefaultStartMethodForProcess(targetProcess));
  }
  
  /**
   * Maps parameters.
   * @param params process creation parameters
   */
  public void createProcess(ProcessCreator.ProcessCreationParameters params)
  {
    // Applies the parameter mappings from process creation to this element's call parameters.
    ProcessCallParameterMapper mapper = new ProcessCallParameterMapper(getElement());
    mapper.mapParams(params.getProcessCreationMappings());
    // Trigger configurators also point their triggerable at the newly created process, named from
    // the creation parameters' name and namespace.
    if (this instanceof TriggerProcessCallConfigurator trigger)
    {
      trigger.setTriggerTriggerable(new ProcessName(params.getName(), params.getNamespace()));
    }
  }
  
  public ProcessKind getProcessKind()
  {
    return processKind;
  }
  
  public interface ConfigurableProcessCall
  {
    /**
     * Get configurator for this process element call
     * @return call configurator
     */
    ProcessCallConfigurator toProcessCallConfigurator();
  }
}
