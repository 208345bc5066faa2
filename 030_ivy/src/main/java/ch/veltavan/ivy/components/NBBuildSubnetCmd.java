/*
 * Builds a subnet as one command. It creates a new subnet class under the given parent class in
 * the parent net's module, sizes its view frame, and places a field of that class in the parent
 * net at the given position. Notifications are cached for the whole run and flushed even when a
 * step throws.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.visual.ZFIntViewFrameCommand;
import ch.veltavan.ivy.process.model.diagram.value.Position;

public class NBBuildSubnetCmd extends NBCommand
{
  private final ZClass subNetParentClass;
  private final String subNetClassName;
  private final ZClass parentNet;
  private final String fieldName;
  private final Position position;
  private final int width;
  private final int height;

  private ZFBuildFieldCommand constructingCommand;
  
  private String newNodeId = null; 

  public NBBuildSubnetCmd(ZFacade zFacade,
                              ZClass parentNet,
                              ZClass subNetParentClass,
                              String subNetClassName,
                              String fieldName,
                              Position position,
                              int width, int height, String description)
  {
    super(zFacade, description);
    this.subNetParentClass = subNetParentClass;
    this.subNetClassName = subNetClassName;
    this.parentNet = parentNet;
    this.fieldName = fieldName;
    this.position = position;
    this.width = width;
    this.height = height;
  }

  @Override
  public void execute()
  {
    getZFacade().cacheNotifications();
    try
    {
      // Clearing the list lets a repeated execute record only the sub-commands of the current run.
      commands.clear();
      ZFBuildSubnetClassCommand bcc = new ZFBuildSubnetClassCommand(parentNet.getModule(), subNetParentClass, subNetClassName, getZFacade());
      bcc.execute();
      addCommand(bcc);
      
      // The view frame command runs but is not added, so undo does not reverse it and its
      // undoability has no effect on this command.
      new ZFIntViewFrameCommand(bcc.getZClass(), width, height,getZFacade()).execute();
      
      constructingCommand = new ZFBuildFieldCommand(parentNet, bcc.getZClass(), fieldName, getZFacade(), position);
      // An id given beforehand through setId is applied to the new field; otherwise no id is set
      // here.
      if (newNodeId != null) {
        constructingCommand.setId(newNodeId);
      }
      constructingCommand.execute();
      addCommand(constructingCommand);
    }
    finally
    {
      getZFacade().flushNotifications();
    }
  }
  
  /**
   * Needs execute to have run, since the field command is created there.
   */
  public ZField getField()
  {
    return constructingCommand.getField();
  }

  public void setId(String newNodeId)
  {
    this.newNodeId = newNodeId;
  }
}
