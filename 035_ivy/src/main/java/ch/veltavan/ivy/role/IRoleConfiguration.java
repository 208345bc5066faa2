package ch.veltavan.ivy.role;

import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;

import java.io.File;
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
}
