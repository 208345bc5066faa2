/*
 * Supplies the auto-imports stored in a project's IvyScript settings file and keeps them current.
 * The instance registers for post-change resource events when it is created and unregisters in
 * release. A change to the settings file marks the cached set stale and notifies the importer, and
 * the next getImports rereads the file.
 */
package ch.veltavan.ivy.scripting.dataclass.internal.imprt;

import ch.veltavan.ivy.persistence.IResourcePersistencyService;
import ch.veltavan.ivy.scripting.dataclass.impl.IvyScriptConfigAccess;
import ch.veltavan.ivy.scripting.dataclass.restricted.imprt.AbstractProjectIvyScriptImportProvider;
import ch.veltavan.ivy.scripting.dataclass.restricted.imprt.IProjectIvyScriptImporter;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class IvyScriptImportConfig extends AbstractProjectIvyScriptImportProvider implements
        IResourceChangeListener
{
  private static final IPath PROJREL_IVYSCRIPTCONF_PATH = new Path(".settings/ch.veltavan.ivy.scripting.any");

  private Set<String> localImports;
  /**
   * Starts true so the first getImports call reads the file; resourceChanged sets it again
   * whenever the settings file changes.
   */
  private final AtomicBoolean reloadImports = new AtomicBoolean(true);

  protected IvyScriptImportConfig(IProjectIvyScriptImporter importer)
  {
    super(importer);
    IResourcePersistencyService.instance().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
  }

  @Override
  public void release()
  {
    IResourcePersistencyService.instance().removeResourceChangeListener(this);
    super.release();
  }

  @Override
  public Set<String> getImports()
  {
    // getAndSet clears the flag in one step, so only one call rebuilds the set per change; a fresh
    // HashSet is filled rather than clearing the old one.
    if (reloadImports.getAndSet(false))
    {
      localImports = new HashSet<>();
      new IvyScriptConfigAccess(project()).readImports(localImports);
    }
    return localImports;
  }

  public void resourceChanged(IResourceChangeEvent event)
  {
    // Checks each project-level child of the delta for the settings path relative to that project.
    // The flag is set before importsChanged so that a reread triggered by the notification sees
    // the new file, and the return limits each event to one notification.
    for (IResourceDelta projDelta : event.getDelta().getAffectedChildren())
    {
      if (projDelta.findMember(PROJREL_IVYSCRIPTCONF_PATH) != null)
      {
        reloadImports.set(true);
        importsChanged();
        return;
      }
    }
  }
}
