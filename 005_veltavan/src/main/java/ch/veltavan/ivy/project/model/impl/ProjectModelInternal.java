/*
 * Adds a numeric key and a deprecated appKey accessor to ProjectModel.
 */
package ch.veltavan.ivy.project.model.impl;

import ch.veltavan.ivy.project.model.ProjectModel;

public interface ProjectModelInternal extends ProjectModel
{
  long key();
  
  @Deprecated(since="14.0.0")
  long appKey();
}
