package ch.veltavan.ivy.vars.datamodel;

import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;
import ch.veltavan.ivy.vars.restricted.ProjectVarNode;

/**
 * Data model of a project's variables file (config/variables.yaml).
 */
public interface IVariableConfig extends ISavableResourceDataModel, IVarRepo
{
  /**
   * @return the content of the variables file with password values decrypted
   */
  public String content();

  /**
   * Replaces the content; password values are encrypted.
   * @param content new content of the variables file
   */
  public void content(String content);

  public ProjectVarNode rootNode();

  public static IVariableConfig of(Project project)
  {
    return IProjectVariableProvider.of(project).getVariableConfig();
  }
}
