/*
 * Maps process model elements to named configuration entries and back. The constructor builds a
 * fixed list of Feature rules. Each rule has a key, the element type it is registered for, and a
 * function that turns a node into a SchemaIO. That SchemaIO joins a ValueIO, wrapping the node's
 * getter and setter, with an adapter. Most adapters come from SchemaAdapterFactory by value type;
 * error, task, timeout and permission adapters are built directly. read collects the non-null
 * entries of every rule that supports a node, and write hands an entry's value to every supporting
 * rule with the same key.
 */
package ch.veltavan.ivy.process.schema.element.impl;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.WebserviceProcess;
import ch.veltavan.ivy.process.model.element.Cachable;
import ch.veltavan.ivy.process.model.element.CaseModifier;
import ch.veltavan.ivy.process.model.element.JavaBeanBased;
import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.SingleTaskCreator;
import ch.veltavan.ivy.process.model.element.WebPaged;
import ch.veltavan.ivy.process.model.element.activity.Database;
import ch.veltavan.ivy.process.model.element.activity.DialogCaller;
import ch.veltavan.ivy.process.model.element.activity.EMail;
import ch.veltavan.ivy.process.model.element.activity.ProcessCaller;
import ch.veltavan.ivy.process.model.element.activity.RestClientCall;
import ch.veltavan.ivy.process.model.element.activity.Script;
import ch.veltavan.ivy.process.model.element.activity.UserTask;
import ch.veltavan.ivy.process.model.element.activity.WebServiceCall;
import ch.veltavan.ivy.process.model.element.activity.pi.PiErrorCaller;
import ch.veltavan.ivy.process.model.element.activity.pi.PiTimeout;
import ch.veltavan.ivy.process.model.element.activity.value.CacheConfig;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.element.activity.value.db.DbQuery;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;
import ch.veltavan.ivy.process.model.element.activity.value.email.Attachments;
import ch.veltavan.ivy.process.model.element.activity.value.email.Headers;
import ch.veltavan.ivy.process.model.element.activity.value.email.Message;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestBody;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestResponse;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestTarget;
import ch.veltavan.ivy.process.model.element.activity.value.ws.Operation;
import ch.veltavan.ivy.process.model.element.event.ErrorCatcherEvent;
import ch.veltavan.ivy.process.model.element.event.SignalReceiverEvent;
import ch.veltavan.ivy.process.model.element.event.end.ErrorEnd;
import ch.veltavan.ivy.process.model.element.event.end.value.ErrorDefinition;
import ch.veltavan.ivy.process.model.element.event.intermediate.IntermediateIdentified;
import ch.veltavan.ivy.process.model.element.event.intermediate.IntermediateTaskCreator;
import ch.veltavan.ivy.process.model.element.event.intermediate.IntermediateTimeout;
import ch.veltavan.ivy.process.model.element.event.intermediate.TaskSwitchEvent;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEventMapping;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEventResultMapping;
import ch.veltavan.ivy.process.model.element.event.start.JavaBasedStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.ProtectedStart;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.event.start.SignalStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.WebserviceStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogRequestable;
import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogStart;
import ch.veltavan.ivy.process.model.element.event.start.value.Request;
import ch.veltavan.ivy.process.model.element.event.start.value.WebserviceProcessException;
import ch.veltavan.ivy.process.model.element.gateway.Alternative;
import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.element.value.CaseConfig;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.element.value.TemplateUrl;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;
import ch.veltavan.ivy.process.model.element.value.bean.UserConfig;
import ch.veltavan.ivy.process.model.element.value.gateway.Conditions;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;
import ch.veltavan.ivy.process.model.permission.ProcessPermissions;
import ch.veltavan.ivy.process.model.simpl.event.rich.RichDialogStartS;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.process.schema.adapter.NoOpAdapter;
import ch.veltavan.ivy.process.schema.adapter.error.ExceptionAdapter;
import ch.veltavan.ivy.process.schema.adapter.error.IgnoreableExceptionAdapter;
import ch.veltavan.ivy.process.schema.adapter.java.IntermediateTimeoutAdapter;
import ch.veltavan.ivy.process.schema.adapter.java.TimeoutAdapter;
import ch.veltavan.ivy.process.schema.adapter.script.ParameterizedMapCodeValue;
import ch.veltavan.ivy.process.schema.adapter.start.StartPermissionAdapter;
import ch.veltavan.ivy.process.schema.adapter.wf.ErrorAdapter;
import ch.veltavan.ivy.process.schema.adapter.wf.IntermediateTaskAdapter;
import ch.veltavan.ivy.process.schema.adapter.wf.TaskAdapter;
import ch.veltavan.ivy.process.schema.adapter.wf.TasksAdapter;
import ch.veltavan.ivy.process.schema.element.SchemaAdapterFactory;
import ch.veltavan.ivy.process.schema.io.SchemaIO;
import ch.veltavan.ivy.process.schema.io.ValueIO;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * Apart from the rule list it keeps no state, so one instance serves reads and writes for any
 * node.
 */
public class ConfigFeature
{
  /**
   * Filled once by create and never replaced; its order is the order in which read emits entries
   * and write applies matching rules.
   */
  private final List<Feature<?, ?>> features;

  /**
   * The factory is only captured here; every adapt call sits inside a rule lambda, so none of them
   * runs during construction.
   */
  public ConfigFeature(SchemaAdapterFactory adapterFactory)
  {
    features = create(adapterFactory);
  }

  /**
   * Returns a lazy stream, so nothing is read from node until a terminal operation runs, and each
   * call rebuilds the entries. Rules whose readObj returns null contribute no entry.
   */
  public Stream<Map.Entry<String, Object>> read(BaseElement node)
  {
    return features.stream().filter(rule -> rule.supports(node)).map(rule -> rule.readObj(node)).filter(Objects::nonNull);
  }

  /**
   * Runs eagerly, unlike read. Several keys are shared by rules registered for different element
   * types (timeout, task, code, exceptionHandler). Every rule that supports node and carries the
   * entry's key receives the value, in list order. A key with no such rule changes nothing.
   */
  @SuppressWarnings("unchecked")
  public void write(BaseElement node, Map.Entry<String, Object> entry)
  {
    features.stream()
      .filter(rule -> rule.supports(node))
      .filter(rule -> Objects.equals(rule.key, entry.getKey()))
      .forEach(rule -> rule.writeObj(entry.getValue(), node));
  }

  /**
   * Fills the list group by group, and the call order fixes the order of read's entries. cache and
   * output are added inline between the start groups and the activity groups.
   */
  @SuppressWarnings("unchecked")
  private static List<Feature<?, ?>> create(SchemaAdapterFactory adapters)
  {
    var features = new ArrayList<Feature<?, ?>>();
    createRootProcess(adapters, features);
    createCallers(adapters, features);
    createCallables(adapters, features);

    createProgrammed(adapters, features);
    createIntermediate(adapters, features);
    createSignalReceivers(adapters, features);
    createErrorHandlers(adapters, features);
    createErrorThrowers(adapters, features);
    createWorkflow(adapters, features);
    createRequestStart(adapters, features);
    createWsStart(adapters, features);

    // Any Cachable node has its cache config adapted through the factory's CacheConfig adapter.
    features.add(new Feature<>("cache", Cachable.class, cacheNode -> {
      var valueIO = new ValueIO<>(cacheNode::getCacheConfig, cacheNode::setCacheConfig);
      return new SchemaIO<>(valueIO, adapters.adapt(CacheConfig.class));
    }));

    // Output mappings are handled as MappingCode; the anonymous subclass narrows which nodes
    // qualify.
    features.add(new Feature<ScriptableOutput, Object>("output", ScriptableOutput.class, outNode -> {
      var valueIO = new ValueIO<>(outNode::getOutput, outNode::setOutput);
      return new SchemaIO<>(valueIO, adapters.adapt(MappingCode.class));
    }) {
      @Override
      boolean supports(BaseElement candidate)
      {
        // Both conditions must hold. A DialogStart is always refused, so read gives it no output
        // entry and write ignores output for it.
        if (super.supports(candidate)
            && !(candidate instanceof DialogStart))
        {
          return true;
        }
        return false;
      }
    });

    createMail(adapters, features);
    createDB(adapters, features);
    createWsCall(adapters, features);
    createRestClient(adapters, features);
    createAlternative(adapters, features);
    createScript(adapters, features);

    return features;
  }

  /**
   * Rules for the process root rather than its elements: data type and permissions for any
   * Process, and name and authentication type for webservice processes.
   */
  private static void createRootProcess(SchemaAdapterFactory adapters, List<Feature<?, ?>> features)
  {
    // The process data class is carried as a QualifiedType.
    features.add(new Feature<>("data", ch.veltavan.ivy.process.model.Process.class, root -> {
      var valueIO = new ValueIO<>(root::getDataType, root::setDataType);
      return new SchemaIO<>(valueIO, adapters.adapt(QualifiedType.class));
    }));
    features.add(new Feature<>("permissions", ch.veltavan.ivy.process.model.Process.class, root -> {
      var valueIO = new ValueIO<>(root::getPermissions, root::setPermissions);
      return new SchemaIO<>(valueIO, adapters.adapt(ProcessPermissions.class));
    }));
    // The webservice name reuses the QualifiedType adapter, as the data type does.
    features.add(new Feature<>("wsTypeName", WebserviceProcess.class, soap -> {
      var valueIO = new ValueIO<>(soap::getWebserviceName, soap::setWebserviceName);
      return new SchemaIO<>(valueIO, adapters.adapt(QualifiedType.class));
    }));
    // The adapter is constructed directly here instead of being requested from the factory, unlike
    // the other rules in this group.
    features.add(new Feature<>("wsAuth", WebserviceProcess.class, soap -> {
      var valueIO = new ValueIO<>(soap::getAuthenticationType, soap::setAuthenticationType);
      return new SchemaIO<>(valueIO, new NoOpAdapter<>());
    }));

  }

  /**
   * Task, case, task-list and page rules; the task and tasks adapters get an error adapter tied to
   * the root process guid.
   */
  private static void createWorkflow(SchemaAdapterFactory adapters, List<Feature<?, ?>> features)
  {
    features.add(new Feature<>("task", SingleTaskCreator.class, taskNode -> {
      var valueIO = new ValueIO<>(taskNode::getTaskConfig, taskNode::setTaskConfig);

      // The PID comes from the guid of this node's root process, recomputed each time the lambda
      // runs, and is paired with the task expiry error code.
      var errorAdapter = new ErrorAdapter(PID.of(taskNode.getRootProcess().getPid().getProcessGuid()), ErrorCode.IVY_EXPIRY_TASK);
      var taskAdapter = new TaskAdapter(errorAdapter);
      // Only TaskSwitchEvent and UserTask nodes get TASK_A as identifier; other SingleTaskCreator
      // nodes keep whatever identifier TaskAdapter holds after construction.
      if (taskNode instanceof TaskSwitchEvent || taskNode instanceof UserTask )
      {
        taskAdapter.setIdentifier(TaskIdentifier.TASK_A);
      }
      return new SchemaIO<>(valueIO, taskAdapter);
    }));
    // Case settings of any CaseModifier go through the factory's CaseConfig adapter.
    features.add(new Feature<>("case", CaseModifier.class, caseNode -> {
      var valueIO = new ValueIO<>(caseNode::getCaseConfig, caseNode::setCaseConfig);
      return new SchemaIO<>(valueIO, adapters.adapt(CaseConfig.class));
    }));

    // A TaskSwitchGateway carries several task configs, handled as one value by TasksAdapter; its
    // error adapter is built exactly as for a single task.
    features.add(new Feature<>("tasks", TaskSwitchGateway.class, gateway -> {
      var valueIO = new ValueIO<>(gateway::getTaskConfigs, gateway::setTaskConfigs);
      var errorAdapter = new ErrorAdapter(PID.of(gateway.getRootProcess().getPid().getProcessGuid()), ErrorCode.IVY_EXPIRY_TASK);
      return new SchemaIO<>(valueIO, new TasksAdapter(errorAdapter));
    }));

    // The page template path of WebPaged nodes is adapted as a TemplateUrl.
    features.add(new Feature<>("page", WebPaged.class, paged -> {
      var valueIO = new ValueIO<>(paged::getPageTemplatePath, paged::setPageTemplatePath);
      return new SchemaIO<>(valueIO, adapters.adapt(TemplateUrl.class));
    }));
  }

  /**
   * Rules for callable and dialog starts. input and result each merge two node properties into one
   * ParameterizedMapCodeValue: a signature parameter list and its mapping code. On write they
   * split it again.
   */
  private static void createCallables(SchemaAdapterFactory adapters, List<Feature<?, ?>> features)
  {
    // Only the signature's name is exposed, as a String. Writing calls setName on the node's
    // current signature and stores what it returns through setSignature.
    features.add(new Feature<>("signature", CallableStartEvent.class, start -> {
      var valueIO = new ValueIO<>(
        () -> start.getSignature().getName(),
        name -> start.setSignature(start.getSignature().setName(name)));
      return new SchemaIO<>(valueIO, adapters.adapt(String.class));
    }));
    features.add(new Feature<>("input", CallableStartEventMapping.class, start -> {
      // Reading pairs the signature's input parameters with the node's parameter mappings.
      Supplier<ParameterizedMapCodeValue> valueGet = () -> new ParameterizedMapCodeValue(
        start.getSignature().getInputParameters(),
        start.getParameterMappings());
      // Writing stores the parameters, with trailing default entries trimmed by filterNonEmpty,
      // into the signature first, then the mapping code. Both parts come from the same written
      // value.
      Consumer<ParameterizedMapCodeValue> valueSet = param -> {
        start.setSignature(start.getSignature().setInputParameters(filterNonEmpty(param)));
        start.setParameterMappings(param.mapCode());
      };
      var valueIO = new ValueIO<>(valueGet, valueSet);
      return new SchemaIO<>(valueIO, adapters.adapt(ParameterizedMapCodeValue.class));
    }));

    // Same shape as input, but over the signature's output parameters and the result mappings.
    features.add(new Feature<>("result", CallableStartEventResultMapping.class, start -> {
      Supplier<ParameterizedMapCodeValue> valueGet = () -> new ParameterizedMapCodeValue(
        start.getSignature().getOutputParameters(),
        start.getResultMappings());
      Consumer<ParameterizedMapCodeValue> valueSet = param -> {
        start.setSignature(start.getSignature().setOutputParameters(filterNonEmpty(param)));
        start.setResultMappings(param.mapCode());
      };
      var valueIO = new ValueIO<>(valueGet, valueSet);
      return new SchemaIO<>(valueIO, adapters.adapt(ParameterizedMapCodeValue.class));
    }));

    // Any DialogRequestable exposes its guid as a String.
    features.add(new Feature<>("guid", DialogRequestable.class, start -> {
      var valueIO = new ValueIO<>(start::getGuid, start::setGuid);
      return new SchemaIO<>(valueIO, adapters.adapt(String.class));
    }));

    // RichDialogStartS gets two rules, one for each direction between process data and panel, both
    // using the Mappings adapter.
    features.add(new Feature<>("dataToPanel", RichDialogStartS.class, start -> {
      var valueIO = new ValueIO<>(start::getDataToPanelMappings, start::setDataToPanelMappings);
      return new SchemaIO<>(valueIO, adapters.adapt(Mappings.class));
    }));
    features.add(new Feature<>("panelToData", RichDialogStartS.class, start -> {
      var valueIO = new ValueIO<>(start::getPanelToDataMappings, start::setPanelToDataMappings);
      return new SchemaIO<>(valueIO, adapters.adapt(Mappings.class));
    }));

    // Required permissions go through StartPermissionAdapter. It is handed an
    // IgnoreableExceptionAdapter carrying this process's PID and the forbidden-security error
    // code.
    features.add(new Feature<>("permission", ProtectedStart.class, start -> {
      var valueIO = new ValueIO<>(start::getRequiredPermissions, start::setRequiredPermissions);
      var error = new IgnoreableExceptionAdapter(PID.of(start.getRootProcess().getPid().getProcessGuid()),
        ErrorCode.IVY_SECURITY_FORBIDDEN);
      return new SchemaIO<>(valueIO, new StartPermissionAdapter(error));
    }));
  }

  /**
   * Returns a copy of the parameters with default entries removed from the tail only. Example: [a,
   * default, b, default, default] becomes [a, default, b], because the backward walk stops at b.
   * An empty list, or one made entirely of defaults, yields an empty list.
   */
  private static List<VariableDesc> filterNonEmpty(ParameterizedMapCodeValue paramMapCode)
  {
    // Copying into a new LinkedList keeps removals away from the list returned by parameters() and
    // makes iterator removal cheap.
    var parameters = new LinkedList<>(paramMapCode.parameters());
    // only remove empty ones at the end, none in-between
    var iterator = parameters.listIterator(parameters.size()); 
    // Because of the short-circuit, previous() runs only while hasPrevious() is true. remove()
    // then drops exactly the element previous() just returned, and the first non-default element
    // ends the loop.
    while (iterator.hasPrevious() && isDefault(iterator.previous()))
    {
      iterator.remove();
    }
    return parameters;
  }

  /**
   * A parameter counts as default when VariableDesc's equals finds it equal to a descriptor with
   * an empty name and String's class name as type. A fresh descriptor is built on every call.
   */
  private static boolean isDefault(VariableDesc param)
  {
    var empty = new VariableDesc("", String.class.getName());
    return Objects.equals(empty, param);
  }

  /**
   * Rules for elements that call dialogs or other processes.
   */
  private static void createCallers(SchemaAdapterFactory adapters, List<Feature<?, ?>> features)
  {
    // The target dialog of a DialogCaller is adapted as a UserDialogStart.
    features.add(new Feature<>("dialog", DialogCaller.class, dialogNode -> {
      var valueIO = new ValueIO<>(dialogNode::getTargetDialog, dialogNode::setTargetDialog);
      return new SchemaIO<>(valueIO, adapters.adapt(UserDialogStart.class));
    }));

    // Call targets go through the ProcessCallSignature adapter. The supports override keeps
    // DialogCaller nodes out, and their target is handled by the dialog rule.
    features.add(new Feature<ProcessCaller, Object>("processCall", ProcessCaller.class, caller -> {
      var valueIO = new ValueIO<>(caller::getCallTarget, caller::setCallTarget);
      return new SchemaIO<>(valueIO, adapters.adapt(ProcessCallSignature.class));
    }) {
      @Override
      boolean supports(BaseElement candidate)
      {
        // Accepts a node only when the base check passes and it is not a DialogCaller.
        if (super.supports(candidate)
            && !(candidate instanceof DialogCaller))
        {
          return true;
        }
        return false;
      }
    });

    // There is no override here, so unlike processCall this rule does not exclude DialogCaller
    // nodes from call parameter mapping.
    features.add(new Feature<>("call", ProcessCaller.class, callNode -> {
      var valueIO = new ValueIO<>(callNode::getParameters, callNode::setParameters);
      return new SchemaIO<>(valueIO, adapters.adapt(MappingCode.class));
    }));
  }

  /**
   * Rules for Java-bean based elements, the link of Java-based starts, and the exception and
   * timeout handling of PI elements. Each PI error adapter is tied to the root process guid.
   */
  @SuppressWarnings("unchecked")
  private static void createProgrammed(SchemaAdapterFactory adapters, List<Feature<?, ?>> features)
  {
    // javaClass and userConfig both apply to any JavaBeanBased node.
    features.add(new Feature<>("javaClass", JavaBeanBased.class, programmed -> {
      var valueIO = new ValueIO<>(programmed::getJavaClass, programmed::setJavaClass);
      return new SchemaIO<>(valueIO, adapters.adapt(JavaClass.class));
    }));
    features.add(new Feature<>("userConfig", JavaBeanBased.class, programmed -> {
      var valueIO = new ValueIO<>(programmed::getUserConfig, programmed::setUserConfig);
      return new SchemaIO<>(valueIO, adapters.adapt(UserConfig.class));
    }));

    // The link name of a JavaBasedStartEvent is a plain String.
    features.add(new Feature<>("link", JavaBasedStartEvent.class, start -> {
      var valueIO = new ValueIO<>(start::getLinkName, start::setLinkName);
      return new SchemaIO<>(valueIO, adapters.adapt(String.class));
    }));

    // PIs
    features.add(new Feature<>("exceptionHandler", PiErrorCaller.class, pi -> {
      // Program exceptions use an IgnoreableExceptionAdapter directly, with the program-exception
      // error code.
      var valueIO = new ValueIO<>(pi::getProgramException, pi::setProgramException);
      var errorAdapter = new IgnoreableExceptionAdapter(
              PID.of(pi.getRootProcess().getPid().getProcessGuid()), ErrorCode.IVY_ERROR_PROGRAM_EXCEPTION);
      return new SchemaIO<>(valueIO, errorAdapter);
    }));
    // Shares the timeout key with the IntermediateTimeout rule, which is registered for a
    // different element type. Here the ignorable error adapter is wrapped in TimeoutAdapter.
    features.add(new Feature<>("timeout", PiTimeout.class, pi -> {
      var valueIO = new ValueIO<>(pi::getTimeout, pi::setTimeout);
      var errorAdapter = new IgnoreableExceptionAdapter(
              PID.of(pi.getRootProcess().getPid().getProcessGuid()), ErrorCode.IVY_ERROR_PROGRAM_TIMEOUT);
      return new SchemaIO<>(valueIO, new TimeoutAdapter(errorAdapter));
    }));
  }

  /**
   * Rules for intermediate events: event id, timeout and task.
   */
  private static void createIntermediate(SchemaAdapterFactory adapters, List<Feature<?, ?>> features)
  {
    // The event id is adapted as an IvyScriptExpression, not as a plain String.
    features.add(new Feature<>("eventId", IntermediateIdentified.class, programmed -> {
      var valueIO = new ValueIO<>(programmed::getEventId, programmed::setEventId);
      return new SchemaIO<>(valueIO, adapters.adapt(IvyScriptExpression.class));
    }));
    // Unlike the PI timeout, this uses ExceptionAdapter rather than IgnoreableExceptionAdapter,
    // with the intermediate-event expiry code, wrapped in IntermediateTimeoutAdapter.
    features.add(new Feature<>("timeout", IntermediateTimeout.class, intermediate -> {
      var valueIO = new ValueIO<>(intermediate::getTimeout, intermediate::setTimeout);
      var errorAdapter = new ExceptionAdapter(PID.of(intermediate.getRootProcess().getPid().getProcessGuid()),
              ErrorCode.IVY_EXPIRY_INTERMEDIATE_EVENT);
      return new SchemaIO<>(valueIO, new IntermediateTimeoutAdapter(errorAdapter));
    }));
    // Shares the task key with the SingleTaskCreator rule; IntermediateTaskAdapter is built
    // without any error adapter.
    features.add(new Feature<>("task", IntermediateTaskCreator.class, intermediate -> {
      var valueIO = new ValueIO<>(intermediate::getTaskConfig, intermediate::setTaskConfig);
      return new SchemaIO<>(valueIO, new IntermediateTaskAdapter());
    }));
  }

  /**
   * Signal receivers expose their signal code, and signal starts also expose whether they attach
   * to the business case.
   */
  private static void createSignalReceivers(SchemaAdapterFactory adapters, List<Feature<?, ?>> features)
  {
    features.add(new Feature<>("signalCode", SignalReceiverEvent.class, receiver -> {
      var valueIO = new ValueIO<>(receiver::getSignalCode, receiver::setSignalCode);
      return new SchemaIO<>(valueIO, adapters.adapt(SignalCode.class));
    }));
    // The getter is shouldAttachToBusinessCase; the flag is adapted as Boolean.
    features.add(new Feature<>("attachToBusinessCase", SignalStartEvent.class, start -> {
      var valueIO = new ValueIO<>(start::shouldAttachToBusinessCase, start::setAttachToBusinessCase);
      return new SchemaIO<>(valueIO, adapters.adapt(Boolean.class));
    }));
  }

  /**
   * Error catchers expose only the error code they catch.
   */
  private static void createErrorHandlers(SchemaAdapterFactory adapters, List<Feature<?, ?>> features)
  {
    features.add(new Feature<>("errorCode", ErrorCatcherEvent.class, catcher -> {
      var valueIO = new ValueIO<>(catcher::getErrorCode, catcher::setErrorCode);
      return new SchemaIO<>(valueIO, adapters.adapt(ErrorCode.class));
    }));
  }

  /**
   * ErrorEnd nodes get two rules: the thrown error definition, and script code as a String.
   */
  private static void createErrorThrowers(SchemaAdapterFactory adapters, List<Feature<?, ?>> features)
  {
    features.add(new Feature<>("throws", ErrorEnd.class, thrower -> {
      var valueIO = new ValueIO<>(thrower::getErrorDefinition, thrower::setErrorDefinition);
      return new SchemaIO<>(valueIO, adapters.adapt(ErrorDefinition.class));
    }));
    // The code key is also used by the RestClientCall rule for its client code.
    features.add(new Feature<>("code", ErrorEnd.class, thrower -> {
      var valueIO = new ValueIO<>(thrower::getScriptCode, thrower::setScriptCode);
      return new SchemaIO<>(valueIO, adapters.adapt(String.class));
    }));
  }

  /**
   * Rules for Database activities: the query and the handling of technical exceptions.
   */
  private static void createDB(SchemaAdapterFactory adapters, List<Feature<?, ?>> features)
  {
    features.add(new Feature<>("query", Database.class, db -> {
      var valueIO = new ValueIO<>(db::getQuery, db::setQuery);
      return new SchemaIO<>(valueIO, adapters.adapt(DbQuery.class));
    }));

    // The lambda parameter is a Database node. Its technical exception goes through an ignorable
    // error adapter with the database error code.
    features.add(new Feature<>("exceptionHandler", Database.class, mail -> {
      var valueIO = new ValueIO<>(mail::getTechnicalException, mail::setTechnicalException);
      var errorAdapter = new IgnoreableExceptionAdapter(
              PID.of(mail.getRootProcess().getPid().getProcessGuid()), ErrorCode.IVY_ERROR_DATABASE);
      return new SchemaIO<>(valueIO, errorAdapter);
    }));
  }

  /**
   * RequestStart nodes expose the request plus two Boolean flags.
   */
  private static void createRequestStart(SchemaAdapterFactory adapters, List<Feature<?, ?>> features)
  {
    features.add(new Feature<>("request", RequestStart.class, start -> {
      var valueIO = new ValueIO<>(start::getRequest, start::setRequest);
      return new SchemaIO<>(valueIO, adapters.adapt(Request.class));
    }));
    features.add(new Feature<>("triggerable", RequestStart.class, start -> {
      var valueIO = new ValueIO<>(start::isTriggerable, start::setTriggerable);
      return new SchemaIO<>(valueIO, adapters.adapt(Boolean.class));
    }));
    // Bound to the task-on-creation persistence getter and setter.
    features.add(new Feature<>("persistOnStart", RequestStart.class, start -> {
      var valueIO = new ValueIO<>(start::isTaskOnCreationPersistent,
              start::setTaskOnCreationPersistent);
      return new SchemaIO<>(valueIO, adapters.adapt(Boolean.class));
    }));
  }

  /**
   * WebserviceStart exposes its user-defined exception through the factory's adapter for that
   * type.
   */
  private static void createWsStart(SchemaAdapterFactory adapters, List<Feature<?, ?>> features)
  {
    features.add(new Feature<>("exception", WebserviceStart.class, wsStart -> {
      var valueIO = new ValueIO<>(wsStart::getUserDefinedException, wsStart::setUserDefinedException);
      return new SchemaIO<>(valueIO, adapters.adapt(WebserviceProcessException.class));
    }));
  }

  /**
   * Web service calls: config id, operation, property mappings and service exception handling.
   */
  private static void createWsCall(SchemaAdapterFactory adapters, List<Feature<?, ?>> features)
  {
    features.add(new Feature<>("clientId", WebServiceCall.class, wsCall -> {
      var valueIO = new ValueIO<>(wsCall::getWebServiceConfigId, wsCall::setWebServiceConfigId);
      return new SchemaIO<>(valueIO, adapters.adapt(String.class));
    }));
    features.add(new Feature<>("operation", WebServiceCall.class, wsCall -> {
      var valueIO = new ValueIO<>(wsCall::getOperation, wsCall::setOperation);
      return new SchemaIO<>(valueIO, adapters.adapt(Operation.class));
    }));
    features.add(new Feature<>("properties", WebServiceCall.class, wsCall -> {
      var valueIO = new ValueIO<>(wsCall::getProperties, wsCall::setProperties);
      return new SchemaIO<>(valueIO, adapters.adapt(Mappings.class));
    }));
    // The error adapter is tied to the root process guid and uses the web-service exception code.
    features.add(new Feature<>("exceptionHandler", WebServiceCall.class, wsCall -> {
      var valueIO = new ValueIO<>(wsCall::getServiceException, wsCall::setServiceException);
      var errorAdapter = new IgnoreableExceptionAdapter(
              PID.of(wsCall.getRootProcess().getPid().getProcessGuid()), ErrorCode.IVY_ERROR_WEB_SERVICE_EXCEPTION);
      return new SchemaIO<>(valueIO, errorAdapter);
    }));
  }

  /**
   * REST calls: method, target, body, response and client code, each adapted by its own value
   * type.
   */
  private static void createRestClient(SchemaAdapterFactory adapters, List<Feature<?, ?>> features)
  {
    // The HTTP method enum-like type is nested in RestClientCall and has its own adapter.
    features.add(new Feature<>("method", RestClientCall.class, rest -> {
      var valueIO = new ValueIO<>(rest::getMethod, rest::setMethod);
      return new SchemaIO<>(valueIO, adapters.adapt(RestClientCall.HttpMethod.class));
    }));
    features.add(new Feature<>("target", RestClientCall.class, rest -> {
      var valueIO = new ValueIO<>(rest::getTarget, rest::setTarget);
      return new SchemaIO<>(valueIO, adapters.adapt(RestTarget.class));
    }));
    features.add(new Feature<>("body", RestClientCall.class, rest -> {
      var valueIO = new ValueIO<>(rest::getBody, rest::setBody);
      return new SchemaIO<>(valueIO, adapters.adapt(RestBody.class));
    }));
    features.add(new Feature<>("response", RestClientCall.class, rest -> {
      var valueIO = new ValueIO<>(rest::getResponse, rest::setResponse);
      return new SchemaIO<>(valueIO, adapters.adapt(RestResponse.class));
    }));
    features.add(new Feature<>("code", RestClientCall.class, rest -> {
      var valueIO = new ValueIO<>(rest::getClientCode, rest::setClientCode);
      return new SchemaIO<>(valueIO, adapters.adapt(String.class));
    }));
  }

  /**
   * Mail activities: headers, message, attachments, a missing-attachment flag and the technical
   * exception.
   */
  private static void createMail(SchemaAdapterFactory adapters, List<Feature<?, ?>> features)
  {
    features.add(new Feature<>("headers", EMail.class, mail -> {
      var valueIO = new ValueIO<>(mail::getHeaders, mail::setHeaders);
      return new SchemaIO<>(valueIO, adapters.adapt(Headers.class));
    }));
    features.add(new Feature<>("message", EMail.class, mail -> {
      var valueIO = new ValueIO<>(mail::getMessage, mail::setMessage);
      return new SchemaIO<>(valueIO, adapters.adapt(Message.class));
    }));
    features.add(new Feature<>("attachments", EMail.class, mail -> {
      var valueIO = new ValueIO<>(mail::getAttachments, mail::setAttachments);
      return new SchemaIO<>(valueIO, adapters.adapt(Attachments.class));
    }));
    // Getter doFailIfAttachmentIsMissing pairs with setter setFailItAttachmentIsMissing under the
    // key failIfMissingAttachments.
    features.add(new Feature<>("failIfMissingAttachments", EMail.class, mail -> {
      var valueIO = new ValueIO<>(mail::doFailIfAttachmentIsMissing, mail::setFailItAttachmentIsMissing);
      return new SchemaIO<>(valueIO, adapters.adapt(Boolean.class));
    }));

    // Same shape as the database exception rule, but with the e-mail error code.
    features.add(new Feature<>("exceptionHandler", EMail.class, mail -> {
      var valueIO = new ValueIO<>(mail::getTechnicalException, mail::setTechnicalException);
      var errorAdapter = new IgnoreableExceptionAdapter(
              PID.of(mail.getRootProcess().getPid().getProcessGuid()), ErrorCode.IVY_ERROR_EMAIL);
      return new SchemaIO<>(valueIO, errorAdapter);
    }));
  }

  /**
   * Alternative gateways expose their conditions through the Conditions adapter.
   */
  private static void createAlternative(SchemaAdapterFactory adapters, List<Feature<?, ?>> features)
  {
    features.add(new Feature<>("conditions", Alternative.class, gateway -> {
      var valueIO = new ValueIO<>(gateway::getConditions, gateway::setConditions);
      return new SchemaIO<>(valueIO, adapters.adapt(Conditions.class));
    }));
  }

  /**
   * Script activities expose only the sudo flag, as a Boolean.
   */
  private static void createScript(SchemaAdapterFactory adapters, List<Feature<?, ?>> features)
  {
    features.add(new Feature<>("sudo", Script.class, script -> {
      var valueIO = new ValueIO<>(script::isSudo, script::setSudo);
      return new SchemaIO<>(valueIO, adapters.adapt(Boolean.class));
    }));
  }
}
