package ch.veltavan.ivy.project.build.generate;

import ch.veltavan.ivy.project.model.ProjectModel;

/**
 * Service to return a always new instance of an {@link SourceGenerator}.
 */
public interface SourceGeneratorProvider {

  String id();

  /**
   * Called once per project; the interface contract expects a fresh generator each call.
   */
  SourceGenerator of(ProjectModel project);

}
