/*
 * Gives a project scope whose nodes are FileSystemEclipsePreference instances under the project's
 * ".settings" folder. Each qualifier's node is created once and cached, so every caller shares its
 * unsaved edits.
 */
package ch.veltavan.ivy.persistence.filesystem.internal.preferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;

public class FileSystemProjectScope implements IScopeContext
{
  private final IProject project;
  private final Map<String, FileSystemEclipsePreference> cache;

  public FileSystemProjectScope(IProject project)
  {
    this.project = project;
    this.cache = new ConcurrentHashMap<>();
  }

  @Override
  public IPath getLocation()
  {
    return project.getLocation().append(".settings");
  }

  @Override
  public String getName()
  {
    return project.getName();
  }

  @Override
  public IEclipsePreferences getNode(String qualifier)
  {
    // computeIfAbsent builds and loads a node only on first request per qualifier.
    return cache.computeIfAbsent(qualifier,
            key -> new FileSystemEclipsePreference(project, key));
  }
}
