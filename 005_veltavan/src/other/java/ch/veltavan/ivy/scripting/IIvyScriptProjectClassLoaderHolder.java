package ch.veltavan.ivy.scripting;

import ch.veltavan.ivy.project.model.ProjectModel;

import java.util.List;

public interface IIvyScriptProjectClassLoaderHolder extends IIvyScriptChangeableClassLoaderHolder {

  /**
   * @return every {@link IIvyScriptClassLoaderHolder} that is required for this project.
   */
  List<IIvyScriptProjectClassLoaderHolder> getRequiredClassLoaderHolders();
  
  ProjectModel project();
  
  /**
   * Display name derived from the project id. Example: project id "demo" gives "Project demo".
   */
  @Override
  default String getName() {
    return "Project " + project().id();
  }
  
}
