/*
 * Turns process model elements or legacy Z objects into data wrappers. It looks up a wrapper class
 * under the element's legacy info class name and invokes a matching constructor by reflection.
 * Every public entry point ends in the private createDataWrapper(BaseElement, IIvyProject), which
 * fills in the project from the element's process when none is given, builds connectors directly
 * and consults the registry for all other elements. The registry is one static map, filled with
 * defaults when the class loads and changed afterwards only by registerDatawrapperClass. Failures
 * are logged and yield null rather than an exception.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.datawrapper.internal.DatawrapperHelper;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.ProcessNavigationUtil;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessElementFactory;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * Factory to create DataWrapper for old or process model elements
 *
 */
public class DataWrapperFactory {


  /**
   * Keys are info class names of legacy Z classes. Several keys may share one wrapper class, as
   * the BPMN task kinds all share DataWrapperProcess.
   */
  private static final HashMap<String, Class<? extends DataWrapperNode<?>>> DATAWRAPPER_CLASSES = new HashMap<>();

  static {
    DATAWRAPPER_CLASSES.put("ProcessException",DataWrapperErrorStartElement.class);
    DATAWRAPPER_CLASSES.put("SignalStartEvent",DataWrapperSignalStartElement.class);
    DATAWRAPPER_CLASSES.put("ErrorBoundaryEvent", DataWrapperErrorBoundaryElement.class);
    DATAWRAPPER_CLASSES.put("SignalBoundaryEvent", DataWrapperSignalBoundaryElement.class);
    DATAWRAPPER_CLASSES.put("ErrorEnd", DataWrapperErrorEnd.class);

    DATAWRAPPER_CLASSES.put("Alternative", DataWrapperAlternative.class);
    DATAWRAPPER_CLASSES.put("Step", DataWrapperScript.class);
    DATAWRAPPER_CLASSES.put("Join", DataWrapperJoin.class);
    DATAWRAPPER_CLASSES.put("Split", DataWrapperSplit.class);
    DATAWRAPPER_CLASSES.put("DBStep", DataWrapperDbStep.class);
    DATAWRAPPER_CLASSES.put("Page", DataWrapperDialog.class);
    DATAWRAPPER_CLASSES.put("B", DataWrapperProcess.class); // subprocess blue
    DATAWRAPPER_CLASSES.put("BpmnTask", DataWrapperProcess.class); // subprocess bpmn
    DATAWRAPPER_CLASSES.put("BpmnUserTask", DataWrapperProcess.class); // subprocess bpmn
    DATAWRAPPER_CLASSES.put("BpmnManualTask", DataWrapperProcess.class); // subprocess bpmn
    DATAWRAPPER_CLASSES.put("BpmnScriptTask", DataWrapperProcess.class); // subprocess bpmn
    DATAWRAPPER_CLASSES.put("BpmnReceiveTask", DataWrapperProcess.class); // subprocess bpmn
    DATAWRAPPER_CLASSES.put("BpmnBusinessRuleTask", DataWrapperProcess.class); // subprocess bpmn
    DATAWRAPPER_CLASSES.put("BpmnSendTask", DataWrapperProcess.class); // subprocess bpmn
    DATAWRAPPER_CLASSES.put("BpmnServiceTask", DataWrapperProcess.class); // subprocess bpmn

    DATAWRAPPER_CLASSES.put("EMail", DataWrapperEmail.class);
    DATAWRAPPER_CLASSES.put("StartSub", DataWrapperStartSub.class);
    DATAWRAPPER_CLASSES.put("StartWS", DataWrapperStartWS.class);
    DATAWRAPPER_CLASSES.put("EndWS", DataWrapperEndWS.class);
    DATAWRAPPER_CLASSES.put("EndRequest", DataWrapperEndPage.class);
    DATAWRAPPER_CLASSES.put("EndTask", DataWrapperEndTask.class);
    DATAWRAPPER_CLASSES.put("EndSub", DataWrapperEndSub.class);
    DATAWRAPPER_CLASSES.put("CallSub", DataWrapperCallSub.class);
    DATAWRAPPER_CLASSES.put("StartRequest", DataWrapperStartRequest.class);
    DATAWRAPPER_CLASSES.put("StartEvent", DataWrapperStartEvent.class);
    DATAWRAPPER_CLASSES.put("ThirdPartyStartEvent", DataWrapperThirdPartyStartEvent.class);
    DATAWRAPPER_CLASSES.put("TaskSwitch", DataWrapperTaskSwitchGateway.class);
    DATAWRAPPER_CLASSES.put("TaskSwitchSimple", DataWrapperTaskSwitchEvent.class);
    DATAWRAPPER_CLASSES.put("UserTask", DataWrapperUserTask.class);
    DATAWRAPPER_CLASSES.put("ProgramInterface", DataWrapperPi.class);
    DATAWRAPPER_CLASSES.put("ThirdPartyProgramInterface", DataWrapperThirdPartyPi.class);
    DATAWRAPPER_CLASSES.put("Trigger", DataWrapperTrigger.class);

    DATAWRAPPER_CLASSES.put("RD", DataWrapperUserDialogProcess.class);
    DATAWRAPPER_CLASSES.put("UserDialog", DataWrapperUserDialogCall.class);
    DATAWRAPPER_CLASSES.put("UdExitEnd", DataWrapperUserDialogEnd.class);
    DATAWRAPPER_CLASSES.put("UdEvent", DataWrapperUserDialogEventStart.class);
    DATAWRAPPER_CLASSES.put("UdProcessEnd", DataWrapperUserDialogProcessEnd.class);
    DATAWRAPPER_CLASSES.put("UdMethod", AbstractDataWrapperUserDialogMethodStart.DataWrapperUserDialogMethodStart.class);
    DATAWRAPPER_CLASSES.put("UdInit", AbstractDataWrapperUserDialogMethodStart.DataWrapperUserDialogInitStart.class);

    DATAWRAPPER_CLASSES.put("IntermediateEvent",DataWrapperIntermediateEvent.class);
    DATAWRAPPER_CLASSES.put("ThirdPartyIntermediateEvent", DataWrapperThirdPartyIntermediateEvent.class);

    DATAWRAPPER_CLASSES.put("WSElement",DataWrapperWS.class);
    DATAWRAPPER_CLASSES.put("WS",DataWrapperWebServiceProcess.class);

    DATAWRAPPER_CLASSES.put("RestClientCall",DataWrapperRestClientCall.class);

    DATAWRAPPER_CLASSES.put("InfoButton",DataWrapperInfoButton.class);
    DATAWRAPPER_CLASSES.put("MessageGate",DataWrapperMessageGate.class);
  }

  /**
   * Create a data wrapper for a given process element
   *
   * @param processElement any process element
   * @return a data wrapper for this process element
   */
  public static <T extends BaseElement> DataWrapper<T> createDataWrapper(T processElement) {
    // Only this overload checks for null; the others pass their argument straight on.
    API.checkNotNull(processElement, "processElement");
    // The null project makes the private overload derive the project from the element's process.
    return (DataWrapper<T>) createDataWrapper(processElement, null);
  }
  /**
   * Create a data wrapper for a given process element
   *
   * @param processElement any process element
   * @return a data wrapper for this process element
   */
  public static <T extends NodeElement> DataWrapperNode<T> createDataWrapper(T processElement) {
    // The cast to BaseElement selects the BaseElement overload instead of recursing into this one.
    // The detour through DataWrapper<?> lets the result be narrowed to DataWrapperNode<T>.
    return (DataWrapperNode<T>) (DataWrapper<?>) createDataWrapper((BaseElement) processElement);
  }

  /**
   * Create a data wrapper for a given process element
   *
   * @param zObject any process element
   * @return a data wrapper for this process element
   */
  public static DataWrapper createDataWrapper(ZObject zObject) {
    // Delegates with a null project, so the project is looked up from the element's process.
    return createDataWrapper(zObject, null);
  }
  /**
   * Create a data wrapper for a given old process element
   *
   * @param legazyProcessElement any old process element
   * @param ivyProject the ivy project the element belogs to
   * @return a data wrapper for this process element
   */
  public static DataWrapper createDataWrapper(ZObject legazyProcessElement, IIvyProject ivyProject) {
      // The legacy object is first converted into a process model element, then follows the common
      // path.
      BaseElement processElement = ProcessElementFactory.create(legazyProcessElement);
      return createDataWrapper(processElement, ivyProject);
  }

  @SuppressWarnings("unchecked")
  private static DataWrapper<?> createDataWrapper(BaseElement processElement, IIvyProject ivyProject) {
    // The project stays null if the element has no process, and wrappers are then built with a
    // null project.
    if (ivyProject == null) {
      IProcess process = ProcessNavigationUtil.getProcess(processElement);
      if (process != null) {
        ivyProject = IvyProjectNavigationUtil.getIvyProject(process);
      }
    }

    // Connectors bypass the registry and its reflective lookup.
    if (processElement instanceof Connector) {
      return new DataWrapperConnector((Connector)processElement, ivyProject);
    }

    // This name is the registry key; a name with no entry is logged and yields null.
    String infoName = processElement.getLegacyAPI().getZClass().getInfoClassName();

    Class<? extends DataWrapperNode<?>> dwClass = DATAWRAPPER_CLASSES.get(infoName);
    if (dwClass != null) {
      try {
        // For the key "Page" and a WebPage element, this finds DataWrapperDialog(WebPage,
        // IIvyProject) and calls it with the element and the project.
        Constructor<? extends DataWrapperNode<?>> constr = findConstructor(dwClass, processElement);
        return constr.newInstance(processElement, ivyProject);
      } catch (Throwable th) {
        DatawrapperHelper.LOGGER.error("Cannot create Datawrapper for {0}", th, infoName);
      }
    } else {
      // A new Error is passed in the throwable position, as in the catch branch, so the log entry
      // carries the current stack.
      DatawrapperHelper.LOGGER.error("Datawrapper not found for {0} {1}", new Error(), infoName, processElement);
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  private static Constructor<? extends DataWrapperNode<?>> findConstructor(Class<? extends DataWrapperNode<?>> dwClass, BaseElement element) throws NoSuchMethodException {
    // Only public constructors are considered. The first match wins, and getConstructors returns
    // them in no fixed order. The first parameter is matched against the element's runtime class,
    // so a constructor taking NodeElement accepts any subclass.
    for (Constructor<?> constructor : dwClass.getConstructors()) {
      if (constructor.getParameterCount() == 2 &&
          constructor.getParameterTypes()[0].isAssignableFrom(element.getClass()) &&
          IIvyProject.class.isAssignableFrom(constructor.getParameterTypes()[1])) {
        return (Constructor<? extends DataWrapperNode<?>>) constructor;
      }
    }
    // The caller catches this and logs it like any other creation failure.
    throw new NoSuchMethodException("DataWrapper constructor not found");
  }

  /**
   * Registers the data wrapper class for a process element info name; a null class removes the registration
   * @param uiInfoName Info name of the Process element to handle
   * @param dataWrapperClass class handling uiInfoName element
   */
  public static void registerDatawrapperClass(String uiInfoName, Class<? extends DataWrapperNode<?>> dataWrapperClass) {
    // A null class removes the registration for the name.
    if (dataWrapperClass == null) {
      DATAWRAPPER_CLASSES.remove(uiInfoName);
    } else if (DATAWRAPPER_CLASSES.containsKey(uiInfoName)) {
      // A duplicate key keeps the existing mapping. It is logged, and the assert below throws only
      // when assertions are enabled.
      DatawrapperHelper.LOGGER.error("DataWrapper key ''{0}'' already registered.", uiInfoName);
      assert (false);
    } else {
      // New names take effect for all later lookups, since the map is shared by every caller.
      DATAWRAPPER_CLASSES.put(uiInfoName, dataWrapperClass);
    }
  }

}
