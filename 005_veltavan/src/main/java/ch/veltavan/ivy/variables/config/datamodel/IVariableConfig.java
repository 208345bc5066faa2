package ch.veltavan.ivy.variables.config.datamodel;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;
import ch.veltavan.ivy.variables.config.datamodel.impl.ProjectVarNode;

/**
 * AbstractDataModel to read/store variables.yaml files
 *
 */
public interface IVariableConfig extends ISavableResourceDataModel, IVarRepo
{

  /**
   * Read access to the plain text content of the variables.yaml.
   * Encrypted values are decrypted in the returned plain text.
   *
   * @return the complete content of the variables.yaml
   */
  public String content();

  /**
   * Override this configuration with the new content.
   * The new content is parsed and put into the current configuration;
   * passwords are encrypted.<br>
   * <b>Note</b>: The user has to {@link IDataModel#save()} this configuration to persist the changes to disk.
   *
   * @param content new variable configuration file
   */
  public void content(String content);

  /**
   * The variable model as tree structure, where all nodes have a children list.
   * Can be used to visualize the variables.
   *
   * @return the root node.
   */
  public ProjectVarNode rootNode();

  /**
   * A shortcut for {@link IVariableConfigManager#getProjectDataModelFor(ProjectModel)}
   * and then {@link IProjectVariableProvider#getVariableConfig()} to directly access the {@link IVariableConfig} for the given project
   * @param project the project to retrieve the {@link IVariableConfig} from
   * @return the {@link IVariableConfig} of the given project
   */
  public static IVariableConfig of(ProjectModel project)
  {
    // Two-step shortcut through the project's provider. The returned config does not follow later
    // changes on disk until it is refreshed or reset, as described for getVariableConfig.
    return IVariableConfigManager.instance().getProjectDataModelFor(project).getVariableConfig();
  }
}
