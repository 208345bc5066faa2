/*
 * Extends the public project view with a key and internal name.
 */
package ch.veltavan.ivy.project.model.impl;

import ch.veltavan.ivy.project.model.Project;

public interface ProjectInternal extends Project
{
  Object key();
  String internalName();
}
