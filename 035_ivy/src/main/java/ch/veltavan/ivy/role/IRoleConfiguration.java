package ch.veltavan.ivy.role;

import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A role configuration can be used
 * to read or modify ivy roles.<br>
 * If you change settings within this range, you have to call
 * save() to persist changes.<br>
 * This range is not thread safe.
 */
public interface IRoleConfiguration extends ISavableResourceDataModel
{
  /**
   * DisplayRoleRole.delete starts its member cleanup here, so every role in the tree is covered.
   */
  IRole getRootRole();

  IRole findRole(String identifier);

  boolean checkRoleExists(String identifier);

  IRole createNewRole(String separator, String displayName);

  /**
   * newChild calls this and only then sets the identifier.
   */
  IRole createNewRole();

  List<String> getFileImportProblems(File fileToImport) throws Exception;

  int importRolesFromFile(File fileToImport, IRole importLocationRole) throws Exception;

  void exportRoles(IRole locationRole, File fileToExport) throws Exception;

  /**
   * The roles below the root role, each with the identifiers of its parent (null directly below the
   * root) and of its members.
   */
  default List<ch.veltavan.ivy.role.model.Role> getRoles()
  {
    List<ch.veltavan.ivy.role.model.Role> roles = new ArrayList<>();
    addSubRoles(getRootRole(), null, roles);
    return roles;
  }

  private static void addSubRoles(IRole role, String parent, List<ch.veltavan.ivy.role.model.Role> roles)
  {
    if (role == null)
    {
      return;
    }
    for (IRole sub : role.getSubRoles())
    {
      List<String> members = sub.getRoleMembers().stream().map(IRole::getIdentifier).toList();
      roles.add(new ch.veltavan.ivy.role.model.Role(sub.getIdentifier(), sub.getDisplayName(), parent, members));
      addSubRoles(sub, sub.getIdentifier(), roles);
    }
  }
}
