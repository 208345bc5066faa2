// Stand-in for the Eclipse JSF tooling facelet support (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.facelet.core.internal.registry.taglib;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.jst.jsf.common.internal.locator.AbstractLocatorProvider;
import org.eclipse.jst.jsf.common.internal.managedobject.ObjectManager;

/**
 * The facelet tag libraries of the projects of a workspace: one descriptor per project, made by
 * the descriptor factory (settable), which by default asks the locators registered with
 * {@link #addLocator}.
 */
public class FaceletTagIndex extends ObjectManager<IProjectTaglibDescriptor, IProject>
{
  private static final Map<IWorkspace, FaceletTagIndex> INDEXES = new ConcurrentHashMap<>();
  private static final List<AbstractFaceletTaglibLocator> LOCATORS = new CopyOnWriteArrayList<>();

  private final Map<IProject, IProjectTaglibDescriptor> descriptors = new ConcurrentHashMap<>();
  private IProjectTaglibDescriptorFactory descriptorFactory = new DefaultProjectTaglibDescriptorFactory();

  public static FaceletTagIndex getInstance(IWorkspace workspace)
  {
    return INDEXES.computeIfAbsent(workspace, w -> new FaceletTagIndex());
  }

  public static void addLocator(AbstractFaceletTaglibLocator locator)
  {
    LOCATORS.add(locator);
  }

  @Override
  public IProjectTaglibDescriptor getInstance(IProject project) throws ManagedObjectException
  {
    if (project == null)
    {
      throw new ManagedObjectException("no project");
    }
    return descriptors.computeIfAbsent(project, p -> descriptorFactory.create(p, new TagRecordFactory(p)));
  }

  /** gives the locators of a project's descriptor */
  public static class LocatorProvider extends AbstractLocatorProvider<AbstractFaceletTaglibLocator>
  {
    private final List<AbstractFaceletTaglibLocator> locators;

    public LocatorProvider(List<AbstractFaceletTaglibLocator> locators)
    {
      this.locators = List.copyOf(locators);
    }

    @Override
    public List<AbstractFaceletTaglibLocator> getLocators()
    {
      return locators;
    }
  }

  /** makes the descriptor of a project */
  public interface IProjectTaglibDescriptorFactory
  {
    IProjectTaglibDescriptor create(IProject project, TagRecordFactory factory);
  }

  /** the descriptor that gathers the libraries of every registered locator */
  public static class DefaultProjectTaglibDescriptorFactory implements IProjectTaglibDescriptorFactory
  {
    @Override
    public IProjectTaglibDescriptor create(IProject project, TagRecordFactory factory)
    {
      return new ProjectTaglibDescriptor(project, factory, new LocatorProvider(LOCATORS));
    }
  }
}
