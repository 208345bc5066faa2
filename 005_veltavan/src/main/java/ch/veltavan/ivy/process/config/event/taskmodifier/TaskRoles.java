/*
 * Builds the list of role choices for a task. create seeds it with SYSTEM and CREATOR, and element
 * adds SELF entries for the incoming connections of the task element. project puts "Everybody" at
 * the front and then appends every sub-role of each project role configuration, walked depth
 * first. The builder methods return this so calls can be chained.
 */
package ch.veltavan.ivy.process.config.event.taskmodifier;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.role.IRole;
import ch.veltavan.ivy.role.IRoleConfiguration;
import ch.veltavan.ivy.role.IRoleConfigurationManager;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class TaskRoles
{
  public record TaskRole(String id, String label)
  {
    /**
     * A role known only by its name uses that name as both id and label.
     */
    public TaskRole(String name)
    {
      this(name, name);
    }
  }

  private static final Logger LOGGER = Logger.getClassLogger(TaskRoles.class);

  private final List<TaskRole> roles = new ArrayList<>();

  public static TaskRoles create()
  {
    var roles = new TaskRoles();
    roles.add("SYSTEM");
    roles.add("CREATOR");
    return roles;
  }

  private void add(String role)
  {
    roles.add(new TaskRole(role));
  }

  public TaskRoles element(NodeElement taskElement)
  {
    API.checkNotNull(taskElement, "taskElement");

    var noOfIncoming = taskElement.getIncoming().size();
    // Exactly one incoming connection gives a single SELF. Otherwise the entries are numbered, so
    // three incoming give SELF1, SELF2 and SELF3, and zero incoming adds nothing.
    if (noOfIncoming != 1)
    {
      for (int i = 0; i < noOfIncoming; i++)
      {
        add("SELF" + (i + 1));
      }
      return this;
    }

    add("SELF");
    return this;
  }

  public TaskRoles project(ProjectModel project)
  {
    API.checkNotNull(project, "project");

    // Inserted at index 0 so that it heads the list whatever was added before.
    roles.add(0, new TaskRole("Everybody"));

    try
    {
      var manager = IRoleConfigurationManager.instance().getProjectDataModelFor(project);
      manager.getAllDataModels()
        .map(IRoleConfiguration::getRootRole)
        .forEach(this::addSubRoles);
    }
    catch (ResourceDataModelException ex)
    {
      // A failing lookup only logs a warning. "Everybody" and any roles already added stay in the
      // list.
      LOGGER.warn("Error getting project roles", ex);
    }

    return this;
  }

  private void addSubRoles(IRole rootRole)
  {
    // Each sub-role is followed by its own subtree before its next sibling. The root role passed
    // in is not added itself.
    rootRole.getSubRoles().forEach(subRole -> {
      roles.add(new TaskRole(subRole.getIdentifier(), subRole.getDisplayName()));
      addSubRoles(subRole);
    });
  }

  public List<TaskRole> toRoles()
  {
    // Returns the internal list itself, so changes made by the caller change this builder's list.
    return roles;
  }

}
