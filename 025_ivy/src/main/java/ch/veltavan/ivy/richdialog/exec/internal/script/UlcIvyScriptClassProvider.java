/*
 * Supplies Ivy script classes for ULC types and keeps the Ivy class repository in step with rich
 * dialog changes. getIvyClassForJavaClass returns a RichDialogPanelIvyClass for rich dialog
 * panels, a UlcContainerIvyClass for other ULC containers, and null otherwise; panel lookups
 * resolve the owning project and its rich dialog manager through executeAsSystem. start registers
 * this object as a listener on the rich dialog manager and stop removes it. While registered,
 * CHANGED or REMOVED events remove the panel's Ivy class from the project's repository by panel
 * class name.
 */
package ch.veltavan.ivy.richdialog.exec.internal.script;

import ch.veltavan.ivy.dialog.configuration.ulc.UlcDialogUtil;
import ch.veltavan.ivy.java.JavaConfigurationNavigationUtil;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelEvent;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelEvent.ResourceDataModelEventKind;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelListener;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.richdialog.config.IProjectRichDialogManager;
import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.richdialog.config.IRichDialogManager;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.scripting.IIvyScriptClassProvider;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.security.SecurityManagerFactory;
import ch.veltavan.log.Logger;

import com.solvozo.base.application.ULCContainer;

import java.util.concurrent.Callable;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class UlcIvyScriptClassProvider implements IIvyScriptClassProvider, IResourceDataModelListener
{

  private static final Logger LOGGER = Logger.getPackageLogger(UlcIvyScriptClassProvider.class);
  private IRichDialogManager fRichDialogManager;

  public UlcIvyScriptClassProvider(IRichDialogManager richDialogManager)
  {
    fRichDialogManager = richDialogManager;
  }

  @Override
  public IIvyClass getIvyClassForJavaClass(final Class javaClass,
          final IIvyScriptClassRepository classRepository)
  {
    // This check comes first, so a class that matches both tests gets the panel class.
    if (IRichDialogPanel.class.isAssignableFrom(javaClass))
    {
      IProject project = null;
      try
      {
        // Any exception from the project lookup, checked or not, is rethrown wrapped in a
        // RuntimeException.
        project = SecurityManagerFactory.getSecurityManager().executeAsSystem(
                new Callable<IProject>()
                {
                  @Override
                  public IProject call()
                  {
                    return JavaConfigurationNavigationUtil.getProject(javaClass);
                  }
                });
      }
      catch (Exception ex)
      {
        throw new RuntimeException(ex);
      }
      // With a project, the panel class gets that project's rich dialog manager; without one it
      // falls back to the global manager passed to the constructor.
      if (project != null)
      {
        try
        {
          final IProject finalProject = project;
          IProjectRichDialogManager projectManager = SecurityManagerFactory.getSecurityManager()
                  .executeAsSystem(new Callable<IProjectRichDialogManager>()
                  {

                    @Override
                    public IProjectRichDialogManager call() throws ResourceDataModelException
                    {
                      return fRichDialogManager
                              .getProjectDataModelFor(finalProject);
                    }
                  });
          // Only a ResourceDataModelException caught as such leads to the logged null result;
          // every other exception is wrapped and rethrown.
          return new RichDialogPanelIvyClass(javaClass, classRepository, projectManager);
        }
        catch (ResourceDataModelException ex)
        {
          LOGGER.error(
                  "Could not access ProjectRichDialogManager when trying to create IvyClass for panel {0}",
                  ex, javaClass);
          return null;
        }
        catch (Exception ex)
        {
          throw new RuntimeException(ex);
        }
      }
      return new RichDialogPanelIvyClass(javaClass, classRepository, fRichDialogManager);
    }
    else if (ULCContainer.class.isAssignableFrom(javaClass))
    {
      // Other ULC containers get the generic container class, which exposes their non-public
      // component fields.
      return new UlcContainerIvyClass(javaClass, classRepository);
    }
    // Null means this provider offers no Ivy class for the given Java class.
    return null;
  }

  @SuppressWarnings("unchecked")
  public void start()
  {
    fRichDialogManager.addResourceDataModelListener(this);
  }

  public void stop()
  {
    fRichDialogManager.removeResourceDataModelListener(this);
  }

  private void clearIvyScriptCache(IResource resource)
  {
    // Resources of a closed project are skipped without looking up a data model.
    if (!resource.getProject().isOpen())
    {
      return;
    }
    try
    {
      IRichDialog rd = (IRichDialog) fRichDialogManager.getDataModelFor(resource);
      // Only non-null ULC dialogs are evicted; other data models leave the repository untouched.
      if ((rd != null) && (UlcDialogUtil.isUlcDialog(rd)))
      {
        IIvyProject project = IvyProjectNavigationUtil.getIvyProject(resource);
        // Eviction is keyed by the panel class name.
        project.getIvyScriptClassRepository().removeIvyClassWithName(rd.getPanelClassName());
      }
    }
    catch (ResourceDataModelException ex)
    {
      // The failure is logged and not rethrown, so dataModelChanged returns normally.
      LOGGER.error("Could not invalidate ivy class of rich dialog panel", ex);
    }
  }

  public void dataModelChanged(IResourceDataModelEvent event)
  {
    ResourceDataModelEventKind kind = event.getKind();
    // Any other event kind leaves the repository untouched.
    if ((kind == ResourceDataModelEventKind.CHANGED) || (kind == ResourceDataModelEventKind.REMOVED))
    {
      clearIvyScriptCache(event.getDataModelResource());
    }
  }

}
