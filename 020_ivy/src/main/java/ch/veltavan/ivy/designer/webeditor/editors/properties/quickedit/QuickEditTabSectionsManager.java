package ch.veltavan.ivy.designer.webeditor.editors.properties.quickedit;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.eclipse.core.resources.IProject;

/**
 * The registry of the quick edit tab descriptors of one project, by tag id. There is one per
 * project; every {@link #acquireInstance(IProject)} must be matched by a {@link #releaseInstance()},
 * and the last release drops the registry and disposes its descriptors.
 */
public final class QuickEditTabSectionsManager
{
  private static final Map<IProject, QuickEditTabSectionsManager> MANAGERS = new HashMap<>();

  private final IProject fProject;
  private final Map<QName, QuickEditTabSectionsDescriptor> fDescriptors = new HashMap<>();
  private int fReferences;

  private QuickEditTabSectionsManager(IProject project)
  {
    fProject = project;
  }

  public static synchronized QuickEditTabSectionsManager acquireInstance(IProject project)
  {
    QuickEditTabSectionsManager manager = MANAGERS.computeIfAbsent(project, QuickEditTabSectionsManager::new);
    manager.fReferences++;
    return manager;
  }

  public void releaseInstance()
  {
    synchronized (QuickEditTabSectionsManager.class)
    {
      fReferences--;
      if (fReferences > 0)
      {
        return;
      }
      MANAGERS.remove(fProject);
    }
    for (QuickEditTabSectionsDescriptor descriptor : fDescriptors.values())
    {
      descriptor.dispose();
    }
    fDescriptors.clear();
  }

  /** the registered descriptor of the tag, or null */
  public QuickEditTabSectionsDescriptor getQuickEditTabSectionsFor(QName tagId)
  {
    return fDescriptors.get(tagId);
  }

  public void addQuickEditTabGroupDescriptor(QuickEditTabSectionsDescriptor descriptor)
  {
    fDescriptors.put(descriptor.getTagId(), descriptor);
  }
}
