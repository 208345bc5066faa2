/*
 * Supplies the Ivy builder for a given project and names itself with a provider id.
 */
package ch.veltavan.ivy.builder;

import org.eclipse.core.resources.IProject;

public interface IIvyBuilderProvider
{
  IIvyBuilder getIvyBuilder(IProject project);

  String getId();
}
