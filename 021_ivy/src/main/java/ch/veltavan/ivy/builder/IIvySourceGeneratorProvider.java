/*
 * Names itself by id and creates a source generator for a given project.
 */
package ch.veltavan.ivy.builder;

import ch.veltavan.ivy.project.model.Project;

public interface IIvySourceGeneratorProvider
{
  String id();
  
  IIvySourceGenerator of(Project project);
}
