/*
 * Edits and queries the ordered build command list in a project's description. Every change reads
 * the current description, builds a new command array or list, and writes it back through
 * setDescription, so no command state is cached in this object between calls. Adding is
 * idempotent: a builder already in the list is left where it is, and only the move methods
 * relocate it. findBuilderPosition is the shared lookup that every method uses to decide whether
 * to insert, move or report.
 */
package ch.veltavan.ivy.project;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;

/**
 * Api to check the project build configuration file (.project).
 */
public class BuilderConfiguration
{
  private IProject project;

  public BuilderConfiguration(IProject project)
  {
    this.project = project;
  }

  public void addBuilderAtFirstPosition(String builderId) throws CoreException
  {
    addBuilder(builderId, true);
  }

  public void addBuilder(String builderId) throws CoreException
  {
    addBuilder(builderId, false);
  }

  /**
   * The first id is only put at the front when it is absent; otherwise it keeps its place. Each
   * later id is then added or moved directly after its predecessor. For example, with ids A, B, C
   * and a spec of X, C, A: A stays, B is added after A giving X, C, A, B, and C is moved after B
   * giving X, A, B, C.
   */
  public void ensureBuilderOrder(String... builderIdsInOrder) throws CoreException
  {
    if (ArrayUtils.isEmpty(builderIdsInOrder))
    {
      return;
    }
    addBuilderAtFirstPosition(builderIdsInOrder[0]);
    for (var i=1; i < builderIdsInOrder.length; i++)
    {
      var builderBefore = builderIdsInOrder[i-1];
      var currentBuilder = builderIdsInOrder[i];
      // Runs left to right, so the predecessor has already been placed before the current id is
      // positioned after it.
      addOrMoveBuilderAfter(currentBuilder, builderBefore);
    }
  }

  private void addOrMoveBuilderAfter(String builderId, String afterBuilderId) throws CoreException
  {
    if (hasBuilder(builderId))
    {
      moveBuilderAfter(builderId, afterBuilderId); 
    }
    else
    {
      addBuilderAfter(builderId, afterBuilderId);
    }
  }
  
  public void removeBuilder(String builderId) throws CoreException
  {
    ICommand[] commands = project.getDescription().getBuildSpec();
    // Drops every command with that builder name, not just the first one; a name that is not
    // present leaves the list unchanged but still writes the description.
    var newCommands = Arrays.stream(commands)
            .filter(command -> !Objects.equals(builderId, command.getBuilderName()))
            .collect(Collectors.toList());
    var description = project.getProject().getDescription();
    description.setBuildSpec((newCommands.toArray(new ICommand[newCommands.size()])));
    project.getProject().setDescription(description, null);
  }

  /**
   * Copies the old commands shifted by one slot when inserting at the front, or unshifted when
   * appending. For example, with A, B and a new N the result is N, A, B at the front or A, B, N
   * otherwise.
   */
  private void addBuilder(String builderId, boolean appendBefore) throws CoreException
  {
    var desc = project.getDescription();
    ICommand[] commands = desc.getBuildSpec();

    if (findBuilderPosition(builderId, commands) < 0)
    {
      var command = desc.newCommand();
      command.setBuilderName(builderId);
      ICommand[] newCommands = new ICommand[commands.length + 1];
      System.arraycopy(commands, 0, newCommands, appendBefore ? 1 : 0, commands.length);
      newCommands[appendBefore ? 0 : commands.length] = command;
      desc.setBuildSpec(newCommands);
      project.setDescription(desc, null);
    }
  }

  public void addBuilderAfter(String builderId, String afterBuilderId) throws CoreException
  {
    var desc = project.getDescription();
    ICommand[] commands = desc.getBuildSpec();
    if (findBuilderPosition(builderId, commands) < 0)
    {
      var command = desc.newCommand();
      command.setBuilderName(builderId);
      List<ICommand> commandList = new ArrayList<ICommand>(Arrays.asList(commands));

      // A missing reference builder gives -1 + 1 = 0, which the check below turns into an append
      // at the end.
      int insertPos = findBuilderPosition(afterBuilderId, commands) + 1;
      if (insertPos <= 0)
      {
        insertPos = commands.length;
      }

      commandList.add(insertPos, command);
      save(desc, commandList);
    }
  }

  /**
   * Adds the builder directly before another one; a missing other builder puts it at the end. An
   * existing builder is not moved.
   */
  public void addBuilderBefore(String builderId, String beforeBuilderId) throws CoreException
  {
    var desc = project.getDescription();
    ICommand[] commands = desc.getBuildSpec();
    if (findBuilderPosition(builderId, commands) < 0)
    {
      var command = desc.newCommand();
      command.setBuilderName(builderId);
      List<ICommand> commandList = new ArrayList<ICommand>(Arrays.asList(commands));
      int insertPos = findBuilderPosition(beforeBuilderId, commands);
      if (insertPos < 0)
      {
        insertPos = commands.length;
      }
      commandList.add(insertPos, command);
      save(desc, commandList);
    }
  }

  /**
   * A builder that is not yet present is added after the reference instead of moved. If the
   * reference builder is missing, an IllegalArgumentException is thrown and nothing is saved.
   */
  public void moveBuilderAfter(String builderId, String afterBuilderId) throws CoreException
  {
    var desc = project.getDescription();
    ICommand[] commands = desc.getBuildSpec();

    var currentBuilderPos = findBuilderPosition(builderId, commands);
    if (currentBuilderPos < 0)
    {
      addBuilderAfter(builderId, afterBuilderId);
      return;
    }
    
    List<ICommand> commandList = new ArrayList<ICommand>(Arrays.asList(commands));
    var commandToMove = commandList.remove(currentBuilderPos);
    // The reference is searched after the removal because later indices shift left. For example,
    // moving A after C in A, B, C gives B, C with C at 1, so A goes in at 2, giving B, C, A; the
    // old index 2 + 1 = 3 would be out of range.
    int afterBuilderPos = findBuilderPosition(afterBuilderId, commandList.toArray(new ICommand[commandList.size()]));
    if (afterBuilderPos < 0)
     {
      throw new IllegalArgumentException("Builder with id '"+afterBuilderId+"' does not exist.");
    }      
    
    int insertPos = afterBuilderPos + 1;
    commandList.add(insertPos, commandToMove);
    save(desc, commandList);
  }

  private void save(IProjectDescription desc, List<ICommand> commandList) throws CoreException
  {
    desc.setBuildSpec(commandList.toArray(new ICommand[commandList.size()]));
    project.setDescription(desc, null);
  }

  /**
   * Returns the index of the first command whose builder name equals the id, with nulls compared
   * through Objects.equals, or -1 when there is none.
   */
  private static int findBuilderPosition(String builderId, ICommand[] commands)
  {
    for (int i = 0; i < commands.length; ++i)
    {
      if (Objects.equals(builderId, commands[i].getBuilderName()))
      {
        return i;
      }
    }
    return -1;
  }

  public boolean isFirstBuilderBeforeSecondBuilder(String firstBuilderId, String secondBuilderId) throws CoreException
  {
    ICommand[] commands = project.getDescription().getBuildSpec();
    int positionFirstBuilder = findBuilderPosition(firstBuilderId, commands);
    int positionSecondBuilder = findBuilderPosition(secondBuilderId, commands);
    // Compares only the raw indices, so when neither builder is present both are -1 and the result
    // is false.
    if(positionFirstBuilder < positionSecondBuilder) {
      return true;
    }
    return false;
  }

  public boolean hasBuilder(String builderId) throws CoreException
  {
    ICommand[] commands = project.getDescription().getBuildSpec();
    if(findBuilderPosition(builderId, commands) != -1) {
      return true;
    }
    return false;
  }
}
