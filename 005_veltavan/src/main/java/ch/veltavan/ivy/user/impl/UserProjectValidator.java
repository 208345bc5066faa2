/*
 * Checks one project's user configuration and produces warnings only, never errors. Each call to
 * either validate method builds a fresh Validator, whose result builder collects messages for that
 * call alone. For every user it warns once per other project that defines the same username. It
 * also warns for every role of that user that cannot be found in the project's role tree. The
 * no-argument path loads the project's single user configuration, while the other path checks the
 * configuration it is given.
 */
package ch.veltavan.ivy.user.impl;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.project.validation.ProjectValidator;
import ch.veltavan.ivy.project.validation.ProjectValidatorContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.role.IProjectRoleConfigurationManager;
import ch.veltavan.ivy.role.IRole;
import ch.veltavan.ivy.user.IProjectUserConfigurationManager;
import ch.veltavan.ivy.user.IUser;
import ch.veltavan.ivy.user.IUserConfiguration;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class UserProjectValidator implements ProjectValidator<IUserConfiguration>
{
  @Override
  public String id()
  {
    return "user";
  }

  @Override
  public ProjectValidatorResult validate(ProjectValidatorContext ctx)
  {
    return new Validator(ctx).validate();
  }

  @Override
  public ProjectValidatorResult validate(ProjectValidatorContext ctx, IUserConfiguration data)
  {
    return new Validator(ctx).validate(data);
  }

  /**
   * Holds the context and an accumulating result builder, so an instance must be used for exactly
   * one validation.
   */
  private static class Validator
  {
    private final ProjectValidatorContext ctx;
    private final ProjectValidatorResult.ResultBuilder result;

    private Validator(ProjectValidatorContext ctx)
    {
      this.ctx = ctx;
      this.result = ProjectValidatorResult.create();
    }

    private ProjectValidatorResult validate()
    {
      var userConfig = IProjectUserConfigurationManager.of(ctx.project()).getSingleDataModel();
      // A project without a users configuration yields an empty result with no file attached.
      if (userConfig == null)
      {
        return result.toResult();
      }
      return validate(userConfig);
    }

    private ProjectValidatorResult validate(IUserConfiguration userConfig)
    {
      // Ties the result to the configuration's resource URI.
      result.file(userConfig.resource().uri());
      var rootRole = IProjectRoleConfigurationManager.of(ctx.project()).getAllRootRole();
      validateUser(userConfig, rootRole);
      return result.toResult();
    }

    private Map<String, List<String>> usersOf(Stream<ProjectModel> projects)
    {
      // Groups (username, project name) entries into username → project names, e.g. entries
      // (anna,A), (bob,A), (anna,B) give {anna=[A,B], bob=[A]}, so anna later gets two warnings.
      return projects.flatMap(this::usernamesOfProject).collect(Collectors.groupingBy(Map.Entry::getKey,
              Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
    }

    private Stream<Map.Entry<String, String>> usernamesOfProject(ProjectModel project)
    {
      // Projects without a name are skipped, because their name would be the map value and the
      // warning text.
      if (project.name() == null)
      {
        return Stream.empty();
      }
      var userConfig = IProjectUserConfigurationManager.of(project).getSingleDataModel();
      if (userConfig == null)
      {
        return Stream.empty();
      }
      return userConfig.getUsers().stream()
              .map(IUser::getUsername)
              .filter(Objects::nonNull)
              .map(username -> Map.entry(username, project.name()));
    }

    private void validateUser(IUserConfiguration userConfig, IRole rootRole)
    {
      // Built once before the user loop, so other projects are read once per validation rather
      // than once per user.
      var usersByProject = usersOf(ctx.allOtherProjects());
      for (IUser user : userConfig.getUsers())
      {
        var projectNames = usersByProject.get(user.getUsername());
        if (projectNames != null)
        {
          for (var projectName : projectNames)
          {
            var msg = ProjectValidatorResult.Message.warn(user.getUsername(),"name")
                    .text("User '"+user.getUsername()+"' is also defined in project '"+projectName+"'.");
            result.add(msg);
          }
        }
        for (var role : user.getRoles())
        {
          // With no root role, every role a user lists is reported as undefined.
          if (rootRole == null || !checkRoleExists(rootRole, role))
          {
            var msg = ProjectValidatorResult.Message.warn(user.getUsername(),"roles",role)
                    .text("User '"+user.getUsername()+"' is configured to have role '"+role+"' which is not defined.");
            result.add(msg);
          }
        }
      }
    }

    /**
     * Depth-first search from the root through all sub-roles, matching the identifier exactly; it
     * returns on the first hit.
     */
    private boolean checkRoleExists(IRole lookupRole, String searchedRole)
    {
      if (lookupRole.getIdentifier().equals(searchedRole))
      {
        return true;
      }
      return lookupRole.getSubRoles().stream().anyMatch(childRole -> checkRoleExists(childRole, searchedRole));
    }
  }

}
