package ch.veltavan.ivy.lookup.restricted;

import org.eclipse.core.resources.IProject;

/**
 * Returns the current project the lookup executes in.
 */
public interface IProjectManager
{
  IProject getProject();
}
