/*
 * Builds the Facelet taglib descriptor for a project from its own set of locators. It creates jar,
 * context-param and composite-component locators itself, and on the resource side it only feeds
 * the composite component locator. It then applies extension contributions, which can add locators
 * and remove earlier ones by class name. If building these base locators throws, the error is
 * logged and the descriptor is built from the extension locators alone, so palette entries from
 * those sources may be missing.
 */
package ch.veltavan.ivy.dialog.jsf.taglib;

import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.jst.jsf.common.internal.componentcore.AbstractCompCoreQueryFactory;
import org.eclipse.jst.jsf.common.internal.componentcore.AbstractJEEModelProviderQuery;
import org.eclipse.jst.jsf.common.internal.componentcore.AbstractVirtualComponentQuery;
import org.eclipse.jst.jsf.common.internal.finder.AbstractMatcher;
import org.eclipse.jst.jsf.common.internal.locator.AbstractLocatorProvider;
import org.eclipse.jst.jsf.common.internal.resource.ContentTypeResolver;
import org.eclipse.jst.jsf.common.internal.resource.DefaultJarLocator;
import org.eclipse.jst.jsf.common.internal.resource.JavaCoreMediator;
import org.eclipse.jst.jsf.common.internal.resource.WorkspaceMediator;
import org.eclipse.jst.jsf.designtime.internal.resources.IJSFResourceLocator;
import org.eclipse.jst.jsf.designtime.internal.resources.JarBasedJSFResourceLocator;
import org.eclipse.jst.jsf.designtime.internal.resources.WorkspaceJSFResourceLocator;
import org.eclipse.jst.jsf.facelet.core.internal.FaceletCorePlugin;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.AbstractFaceletTaglibLocator;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.CompositeComponentTaglibLocator;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.ContextParamSpecifiedFaceletTaglibLocator;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.FaceletTagIndex;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.IProjectTaglibDescriptor;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.JarFileFaceletTaglibLocator;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.ProjectTaglibDescriptor;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.TagRecordFactory;

@SuppressWarnings("restriction")
public class IvyComponentTagLibDescriptorFactory extends FaceletTagIndex.DefaultProjectTaglibDescriptorFactory
{
  private final static Logger LOGGER = Logger.getClassLogger(IvyComponentTagLibDescriptorFactory.class);

  @SuppressWarnings("deprecation")
  @Override
  public IProjectTaglibDescriptor create(IProject project, TagRecordFactory factory)
  {
    // Starts as an empty mutable list, so the extension step still has something to add to when
    // the base locators fail.
    List<AbstractFaceletTaglibLocator> locators = new ArrayList<>();
    try
    {
      locators = getLocatorsCopiedFromDefaultImplementation(project, factory);
    }
    catch (Exception ex)
    {
      LOGGER.error("A problem occurred while retrieving the taglib locators. " +
          "Some elements might be missing from Web Editor's palette.", ex);
    }
    addExtensionLocators(project, locators);
    // Whatever locators remain after the extension step reach the descriptor through a
    // FaceletTagIndex.LocatorProvider.
    return new ProjectTaglibDescriptor(project, factory, new FaceletTagIndex.LocatorProvider(locators));
  }

  private void addExtensionLocators(IProject project, List<AbstractFaceletTaglibLocator> locators)
  {
    // Each contribution first adds its locator and then removes every locator in the list so far
    // whose class name equals its replaces value; locators added by later contributions are not
    // affected.
    for (FaceletLocatorExtension.ContributedLocator contribution : FaceletLocatorExtension.getContributions())
    {
      if (contribution.factory != null)
      {
        locators.add(contribution.factory.createLocator(project));
      }
      if (contribution.replacementFor != null)
      {
        locators.removeIf(locator -> contribution.replacementFor.equals(locator.getClass().getName()));
      }
    }
  }

  /**
   * Builds the locators of the default implementation, with a composite
   * component locator for the jar and workspace resources of the project.
   */
  private List<AbstractFaceletTaglibLocator> getLocatorsCopiedFromDefaultImplementation(IProject project,
          TagRecordFactory factory)
  {
    List<AbstractFaceletTaglibLocator> locators = new ArrayList<>();
    // copy of DefaultProjectTaglibDescriptorFactory.create()
    // ---------------------------------------------------------------->
    locators.add(new JarFileFaceletTaglibLocator(factory));

    // explicit locators based off web context param
    ContextParamSpecifiedFaceletTaglibLocator createContextParamSpecific = createContextParamSpecific(project, factory);
    // Null when either project query is unavailable, in which case no context-param locator is
    // added.
    if (createContextParamSpecific != null)
    {
      locators.add(createContextParamSpecific);
    }

    List<IJSFResourceLocator> resourceLocators = new ArrayList<>();
    // The jar-based resource locator uses a jar locator with an AlwaysMatcher, so no jar is
    // filtered out before the resource lookup.
    resourceLocators.add(new JarBasedJSFResourceLocator(Collections.emptyList(),
            new CopyOnWriteArrayList<>(),
            new DefaultJarLocator(Collections.singletonList(new AbstractMatcher.AlwaysMatcher()),
                    new JavaCoreMediator()), new ContentTypeResolver()));
    // Workspace resources of the project come second, so the composite component locator sees both
    // jar and workspace resources.
    resourceLocators.add(createJsfResourceLocator(project));

    // only composite component locator
    AbstractLocatorProvider.DefaultLocatorProvider<IJSFResourceLocator> resourceLocatorProvider;
    resourceLocatorProvider = new AbstractLocatorProvider.DefaultLocatorProvider<>(resourceLocators);
    // The composite component locator is the only taglib locator built on these resource locators.
    locators.add(new CompositeComponentTaglibLocator(resourceLocatorProvider));
    // <-----------------------------------------------------------------

    return locators;
  }

  /**
   * A workspace resource locator backed by the project's virtual component query and the project's
   * workspace.
   */
  private WorkspaceJSFResourceLocator createJsfResourceLocator(final IProject project)
  {
    return new WorkspaceJSFResourceLocator(Collections.emptyList(),
            new CopyOnWriteArrayList<>(), FaceletCorePlugin.getDefault().getCompCoreQueryFactory()
                    .createVirtualComponentQuery(project),
            new ContentTypeResolver(), project.getWorkspace());
  }

  private ContextParamSpecifiedFaceletTaglibLocator createContextParamSpecific(final IProject p,
          final TagRecordFactory factory)
  {
    // Both queries come from the facelet core plug-in's shared query factory for this project.
    AbstractCompCoreQueryFactory compCoreQueryFactory = FaceletCorePlugin.getDefault().getCompCoreQueryFactory();
    AbstractJEEModelProviderQuery modelProviderQuery = compCoreQueryFactory.createJEEModelProviderQuery(p);
    AbstractVirtualComponentQuery virtualComponentQuery = compCoreQueryFactory.createVirtualComponentQuery(p);
    if (modelProviderQuery != null && virtualComponentQuery != null)
    {
      return new ContextParamSpecifiedFaceletTaglibLocator(p, factory, modelProviderQuery, virtualComponentQuery,
              new WorkspaceMediator());
    }
    return null;

  }

}
