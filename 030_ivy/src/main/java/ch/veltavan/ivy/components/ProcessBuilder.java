/*
 * Creates and wires process elements by building command objects against a ZFacade and executing
 * each at once; only createConnectMessageFlowCommand hands back an unexecuted command. When built
 * from an IProcess, the facade comes from the project's process manager and the module is the
 * process's component module. Most element creators funnel into createElement with a class from
 * ClassFinderAssistant, and some then write an aspect through setText. Connections either build an
 * arc command with explicit ports or, in connectWithArc, go through the process model and
 * ConnectOperationZ.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.ProcessNavigationUtil;
import ch.veltavan.ivy.process.acl.service.operation.ConnectOperationZ;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.HierarchicElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessElementFactory;
import ch.veltavan.ivy.process.model.diagram.value.Position;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;

public class ProcessBuilder
{
  private final ZFacade zFacade;
  private final ComponentModule module;

  /**
   * Both collaborators come from the process: the project holding its storage yields the facade,
   * and the process supplies its component module.
   */
  public static ProcessBuilder createProcessBuilder(IProcess process)
  {
    IProject project = process.getStorage().getProject();
    return createProcessBuilder(project, process.getComponentModule());
  }

  private static ProcessBuilder createProcessBuilder(IProject project, ComponentModule module)
  {
    ZFacade zFacade = ProcessNavigationUtil.getProjectProcessManager(project).getZFacade();
    return new ProcessBuilder(zFacade, module);
  }

  public ProcessBuilder(ZFacade _zFacade, ComponentModule _module)
  {
    this.zFacade = _zFacade;
    this.module = _module;
  }

  /**
   * Three steps in order: build a subnet class in the module, run the process-class command on it
   * with flag true, then add a field of the new class to the facade's root class under the same
   * name. The class is returned; the root field the last command creates is not.
   */
  public ZClass createProcess(String name)
  {
    ZFBuildSubnetClassCommand buildSubnetCommand = new ZFBuildSubnetClassCommand(module, ClassFinderAssistant
            .getInstance().subnetZClass, name, zFacade);
    buildSubnetCommand.execute();
    ZClass classProcess = buildSubnetCommand.getZClass();

    ZFProcessClassCommand processCommand = new ZFProcessClassCommand(classProcess, true, zFacade);
    processCommand.execute();

    ZFBuildFieldCommand buildFieldCommand = new ZFBuildFieldCommand(zFacade.rootZClass(), classProcess, name, zFacade);
    buildFieldCommand.execute();

    return classProcess;
  }

  public ZField createCallSub(ZClass process, String name)
  {
    return createElement(process, ClassFinderAssistant.getInstance().callSubZClass, name);
  }

  public ZField createCallUserDialog(ZClass process, String name)
  {
    return createElement(process, ClassFinderAssistant.getInstance().userDialogZClass, name);
  }

  public ZField createMessageGate(ZClass process)
  {
    return createElement(process, ClassFinderAssistant.getInstance().messageGate);
  }

  public ZField createStartRequest(ZClass process, String name)
  {
    ZField field = createElement(process, ClassFinderAssistant.getInstance().startRequestZClass, name);
    // A start request is enabled right after creation by writing the text true into its
    // REQUEST_ENABLED aspect.
    setText(field, Aspects.REQUEST_ENABLED, "true");
    return field;
  }

  public void setText(ZField field, String aspect, String text)
  {
    ZFTextCommand command = new ZFTextCommand(field, aspect, text, zFacade);
    command.execute();
  }

  public ZField createStep(ZClass process, String name)
  {
    return createElement(process, ClassFinderAssistant.getInstance().gridStepZClass, name);
  }

  public ZField createSub(ZClass process, String name)
  {
    ZClass newNodeZClass = StandardModule.getInstance().getClass("B");
    // Unlike the other creators this uses NBBuildSubnetCmd with the standard module's class,
    // placed at position 100,100 with sizes 600 and 500 and named after that class; the result is
    // the field the command created.
    NBBuildSubnetCmd subnetCommand = new NBBuildSubnetCmd(zFacade, process, newNodeZClass, newNodeZClass.getName(), name, new Position(100, 100), 600, 500, "cmd_subnet");
    subnetCommand.execute();
    return subnetCommand.getField();
  }

  public ZField createJoin(ZClass process, String name)
  {
    return createElement(process, ClassFinderAssistant.getInstance().joinZClass, name);
  }
  
  public ZField createSplit(ZClass process, String name)
  {
    return createElement(process, ClassFinderAssistant.getInstance().splitZClass, name);
  }

  public ZField createAlternative(ZClass process, String name, String type)
  {
    ZField field = createElement(process, ClassFinderAssistant.getInstance().alternativeZClass, name);
    setText(field, Aspects.TYPE, type);
    return field;
  }
  
  public void deleteField(ZField field)
  {
    ZFDeleteFieldsCommand command = new ZFDeleteFieldsCommand(field, zFacade);
    command.execute();
  }
  
  public void deleteClass(ZClass clazz)
  {
    ZFDeleteClassCommand command = new ZFDeleteClassCommand(clazz, zFacade);
    command.execute();
  }

  public ZField createProgramInterface(ZClass process, String name)
  {
    return createElement(process, ClassFinderAssistant.getInstance().programInterfaceZClass, name);
  }
  
  public ConnectOperationZ.ConnectResult connectWithMessageFlow(ZClass processZClass, ZField start, ZField end)
  {
    ZFBuildArcCommand cmd = createConnectMessageFlowCommand(processZClass, start, end);
    
    cmd.execute();
    // Only the arc field is filled in the result; the other two parts are null.
    return new ConnectOperationZ.ConnectResult(cmd.getField(),null,null);
  }

  /**
   * Ports are the fields carrying MESSAGE_FLOW_OUT on the start's class and MESSAGE_FLOW_IN on the
   * end's class, both found through the facade.
   */
  public ZFBuildArcCommand createConnectMessageFlowCommand(ZClass processZClass, ZField start, ZField end)
  {
    ZField messageOutAspect = zFacade.findFieldWithAspect(Aspects.MESSAGE_FLOW_OUT, start.getZClass());
    ZField messageInAspect = zFacade.findFieldWithAspect(Aspects.MESSAGE_FLOW_IN, end.getZClass());
    ZFBuildArcCommand cmd =
      new ZFBuildArcCommand(processZClass,
      ClassFinderAssistant.getInstance().messageArcZClass,
      start,
      messageOutAspect,
      end,
      messageInAspect,
      zFacade);
    return cmd;
  }
  
  public ConnectOperationZ.ConnectResult connectWithArc(ZField start, ZField end)
  {
    // Builds a process model over the module's root object and finds the elements for both fields
    // by matching pid field ids; the start must be a NodeElement, while the end may be any
    // HierarchicElement. ConnectOperationZ does the actual connecting.
    ZObject rootZObject = this.module.getRootZObject(zFacade);
    ch.veltavan.ivy.process.model.Process process = ProcessElementFactory.createProcess(rootZObject);
    NodeElement eStart = process.search().type(NodeElement.class).
            and(n -> matches(start, n)).
            findOneDeep();
    HierarchicElement eEnd = process.search().type(HierarchicElement.class).
            and(n -> matches(end, n)).
            findOneDeep();
    return new ConnectOperationZ(eStart, eEnd).connectWithArc(zFacade);      
  }
  
  /**
   * Used for both ends despite the parameter name: true when the element's pid field id equals the
   * field's identifier.
   */
  private static boolean matches(ZField start, BaseElement n)
  {
    return n.getPid().getFieldId().equals(start.getFieldIdentifier());
  }

  public ZField connectWithWfPushArc(ZClass process, ZField start, ZField end)
  {
    // Ports come from ConnectOperationZ rather than from aspect fields as in connectWithSJPullArc.
    ZFBuildArcCommand command =
      new ZFBuildArcCommand(process,
      ClassFinderAssistant.getInstance().pushWFArcZClass,
      start,
      getOutPort(start),
      end,
      getInPort(end),
      zFacade);
    command.execute();
    return command.getField();
  }

  private static ZField getOutPort(ZField start)
  {
    return ConnectOperationZ.getOutPort(start);
  }
  
  private static ZField getInPort(ZField end)
  {
    return ConnectOperationZ.getInPort(end);
  }

  public ZField connectWithSJPullArc(ZClass process, ZField start, ZField end)
  {
    // Ports are the fields with the OUT aspect on the start's class and the IN aspect on the end's
    // class.
    ZFBuildArcCommand command =
      new ZFBuildArcCommand(process,
      ClassFinderAssistant.getInstance().sjArcZClass,
      start,
      start.getZClass().fieldWithAspect(Aspects.OUT),
      end,
      end.getZClass().fieldWithAspect(Aspects.IN),
      zFacade);
    command.execute();
    return command.getField();
  }
  
  public ZField createEndRequest(ZClass process, String name)
  {
    return createElement(process, ClassFinderAssistant.getInstance().endRequestZClass, name);
  }
  
  public ZField createEndTask(ZClass process, String name)
  {
    return createElement(process, ClassFinderAssistant.getInstance().endTaskZClass, name);
  }

  public ZField createStartWS(ZClass process, String name, String type)
  {
    ZField field = createElement(process, ClassFinderAssistant.getInstance().startWSZClass, name);
    setText(field, Aspects.TYPE, type);
    return field;
  }

  public ZField createElement(ZClass process, ZClass type)
  {
    return createElement(process, type, null, null);
  }
  public ZField createElement(ZClass process, ZClass type, String name)
  {
    return createElement(process, type, null, name);
  }
  
  public ZField createElement(ZClass process, ZClass type, String id, String name)
  {
    // The field is built from the type's prototype; id and name may be null, as the shorter
    // overloads pass. The name is written again through the XML access object only when not blank,
    // so null, empty or whitespace-only names skip that step.
    ZFBuildFieldCommand createFieldWithText = new ZFBuildFieldCommand(process, type.getPrototype(), type, id, name, zFacade);
    createFieldWithText.execute();
    ZField newElement = createFieldWithText.getField();
    if (!StringUtils.isBlank(name))
    {
      newElement.getXMLAccessObject().setName(name, zFacade);
    }
    return newElement;
  }
}
