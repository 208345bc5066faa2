/*
 * Creates, looks up, moves, connects and deletes process elements, and returns them wrapped in
 * data wrappers. Creation adds a field through a ProcessBuilder, finds the new node by its field
 * identifier, wraps it, and updates it with the project's process configurator. Instance methods
 * delegate to the static ones using the process given to the constructor.
 */
package ch.veltavan.ivy.process.element;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.ProcessBuilder;
import ch.veltavan.ivy.components.ProcessElementBuilder;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.PathUtil;
import ch.veltavan.ivy.components.visual.ZFPositionCommand;
import ch.veltavan.ivy.datawrapper.DataWrapper;
import ch.veltavan.ivy.datawrapper.DataWrapperFactory;
import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.DataWrapperStep;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.awt.Point;

import org.eclipse.core.resources.IProject;

public class ProcessElementHelper
{
  private IProcess process;

  public ProcessElementHelper(IProcess process)
  {
    this.process = process;
  }

  public DataWrapperStep createStep(ProcessElementCreateDescription description)
  {
    // The wrapper is cast to DataWrapperStep, so a wrapper of any other kind for this class would
    // throw ClassCastException.
    ZClass type = ClassFinderAssistant.getInstance().gridStepZClass;
    return (DataWrapperStep) createElement(process, type, description);
  }

  public static DataWrapperNode<?> createElement(IProcess process, ZClass type)
  {
    return createElement(process, type, null);
  }

  /**
   * description is optional; when it is null, a null id and name are passed to the builder.
   */
  public static DataWrapperNode<?> createElement(IProcess process, ZClass type,
          ProcessElementCreateDescription description)
  {
    IIvyProject ivyProject = IvyProjectNavigationUtil.getIvyProject(process);

    // create process element
    ZClass processZClass = process.getModRootZObject().getZClass();
    String name = description != null ? description.getName() : null;
    String id = description != null ? description.getId() : null;

    ProcessBuilder builder = ProcessBuilder.createProcessBuilder(process);
    // The new element is created as a field of the process root object's class.
    ZField zField = builder.createElement(processZClass, type, id, name);

    // create data wrapper
    ZObject zObject = PathUtil.findNodeInProcess(process, zField.getFieldIdentifier());
    DataWrapperNode<?> dataWrapper = (DataWrapperNode<?>) DataWrapperFactory.createDataWrapper(zObject, ivyProject);

    // update process element
    dataWrapper.updateElement(ivyProject.getProcessConfigurator());
    return dataWrapper;
  }

  public static void deleteElement(IProcess process, DataWrapper<?> dataWrapper)
  {
    ZObject zObject = dataWrapper.getZObject();
    ProcessBuilder builder = ProcessBuilder.createProcessBuilder(process);
    // Deletes the field that holds the wrapped node, through a builder for the given process.
    builder.deleteField(zObject.getField());
  }

  public DataWrapper<?> getElement(String relativePath)
  {
    return getElement(process, relativePath);
  }

  /**
   * Finds the Ivy project through the process storage's project, then wraps the node found at the
   * relative path.
   */
  private static DataWrapper<?> getElement(IProcess process, String relativePath)
  {
    IProject project = process.getStorage().getProject();
    IIvyProject ivyProject = IvyProjectNavigationUtil.getIvyProject(project);

    ZObject zObject = PathUtil.findNodeInProcess(process, relativePath);
    return DataWrapperFactory.createDataWrapper(zObject, ivyProject);
  }

  /**
   * A null position is a no-op. Otherwise the move runs as a position command on the node's field
   * using the wrapper's facade.
   */
  public static void moveElement(DataWrapperNode<?> dataWrapperNode, Point position)
  {
    if (position == null)
    {
      // no position given, nothing to move
      return;
    }
    ZField zField = dataWrapperNode.getZObject().getField();
    ZFacade zFacade = dataWrapperNode.getZFacade();

    ZFPositionCommand positionCommand = new ZFPositionCommand(zField, position, zFacade);
    positionCommand.execute();
  }

  public static void connectElements(IProcess process, DataWrapperNode<?> startElement, DataWrapperNode<?> endElement)
          throws ResourceDataModelException
  {
    // Connects the start node to the end node of the given process; ResourceDataModelException is
    // passed on to the caller.
    ProcessElementBuilder.connectElements(process, startElement.getZObject(), endElement.getZObject());
  }
}
