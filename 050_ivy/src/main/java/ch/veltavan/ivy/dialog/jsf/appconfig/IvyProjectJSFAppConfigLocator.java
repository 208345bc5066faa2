/*
 * A JSF configuration locater for valid ivy projects. It keeps an annotation-scanning provider
 * current as Java code changes. startLocating registers a JavaCore element listener and builds a
 * first provider, and stopLocating removes that listener. Each relevant change creates a new
 * provider and times the swap into the manager. A change is relevant when a compilation unit was
 * added or removed, or changed with a specific flag set, in this project or in one it requires.
 * The nested provider only flags releaseFacesConfigModel calls and performs the release at the
 * start of the next getFacesConfigModel, so the model is rebuilt lazily.
 */
package ch.veltavan.ivy.dialog.jsf.appconfig;

import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectUtil;
import ch.veltavan.log.Logger;
import ch.veltavan.util.debug.Measure;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.mutable.MutableBoolean;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jst.jsf.core.jsfappconfig.AbstractJSFAppConfigLocater;
import org.eclipse.jst.jsf.core.jsfappconfig.AnnotationJSFAppConfigProvider;
import org.eclipse.jst.jsf.core.jsfappconfig.IJSFAppConfigProvider;
import org.eclipse.jst.jsf.facesconfig.emf.ConverterType;
import org.eclipse.jst.jsf.facesconfig.emf.FacesConfigType;

public class IvyProjectJSFAppConfigLocator extends AbstractJSFAppConfigLocater
{
  private static final Logger LOGGER = Logger.getLogger(IvyProjectJSFAppConfigLocator.class);
  /**
   * One listener instance per locater, so the remove in stopLocating matches the add in
   * startLocating.
   */
  private final IElementChangedListener listener = new ElementChangeListener();

  @Override()
  public void startLocating()
  {
    IProject project = this.getJSFAppConfigManager().getProject();
    // Projects that are not valid ivy projects get neither the listener nor any provider.
    if (IvyProjectUtil.isValidIvyProject(project))
    {
      JavaCore.addElementChangedListener(listener);
      updateProviders();
    }
  }

  @Override()
  public void stopLocating()
  {
    JavaCore.removeElementChangedListener(listener);
  }

  private void updateProviders()
  {
    Set<IJSFAppConfigProvider> newConfigProviders = new LinkedHashSet<>();
    // A new provider each time, so the next model is built from scratch, not from the previous
    // provider's state.
    newConfigProviders.add(new IvyAnnotationJSFAppConfigProvider());
    // Runs the provider update inside Measure, which logs its duration under a label naming the
    // project.
    Measure.logger("JSF reload of " + getJSFAppConfigManager().getProject(), LOGGER)
      .time(() -> updateConfigProviders(newConfigProviders));
  }

  private static class IvyAnnotationJSFAppConfigProvider extends AnnotationJSFAppConfigProvider
  {
    /**
     * True while a release is pending; it is read and written only while holding its own monitor.
     */
    private final MutableBoolean releaseFacesConfigModel = new MutableBoolean(false);

    @Override()
    public synchronized FacesConfigType getFacesConfigModel()
    {
      // Locks only the flag, so a release call never waits for a model build that holds the
      // method's monitor.
      synchronized (releaseFacesConfigModel)
      {
        if (releaseFacesConfigModel.isTrue())
        {
          releaseFacesConfigModel.setValue(false);
          // Calls the superclass release, which does the actual work; this class's override only
          // sets the flag.
          super.releaseFacesConfigModel();
        }
      }

      FacesConfigType model = super.getFacesConfigModel();

      // In debug mode, logs each converter class and its id, printing null when no id element
      // exists.
      if (LOGGER.isDebugEnabled())
      {
        EList<ConverterType> converters = model.getConverter();
        converters.stream().forEach(conv -> {
            LOGGER.debug("found JSF Converter: " + conv.getConverterClass().getTextContent()
                    + " /id=" + (conv.getConverterId() == null ? null : conv.getConverterId().getTextContent()));
        });
      }

      return model;
    }

    @Override()
    public void releaseFacesConfigModel()
    {
      synchronized (releaseFacesConfigModel)
      {
        releaseFacesConfigModel.setValue(true);
      }
    }
  }

  private class ElementChangeListener implements IElementChangedListener
  {
    @Override()
    public void elementChanged(ElementChangedEvent event)
    {
      // JavaCore reports every Java model change, so each event is filtered against this locater's
      // project before any update.
      if (isRelevantChange(event.getDelta(), getJSFAppConfigManager().getProject()))
      {
        updateProviders();
      }
    }

    private final boolean isRelevantChange(IJavaElementDelta delta, IProject project)
    {
      if (isWrongProject(delta, project))
      {
        return false;
      }
      return isRelevant(delta);
    }

    /**
     * Checks only a delta whose element is a Java project; any other element type passes as the
     * right project. A different project counts as wrong when this one is not an ivy project, or
     * when it is absent from the required projects. Example: if this project requires B, a change
     * in B passes and a change in C is rejected.
     */
    private boolean isWrongProject(IJavaElementDelta delta, IProject project)
    {
      if (delta.getElement().getElementType() == IJavaElement.JAVA_PROJECT)
      {
        IProject deltaProject = ((IJavaProject) delta.getElement()).getProject();
        if (deltaProject.equals(project))
        {
          return false;
        }
        IIvyProject ivyProject = IIvyProject.of(project);
        if (ivyProject == null) return true;
        
        boolean required = ivyProject.getAllRequiredProjects().stream()
                .map(IIvyProject::getProject)
                .anyMatch(p -> Objects.equals(p, deltaProject));
        return !required;
      }
      return false;
    }

    /**
     * Searches the delta tree depth-first and stops at the first changed compilation unit; a delta
     * with no such descendant gives false.
     */
    private boolean isRelevant(IJavaElementDelta delta)
    {
      if (hasContentOfCompilationUnitChanged(delta))
      {
        return true;
      }
      IJavaElementDelta[] childDeltas = delta.getAffectedChildren();
      if (childDeltas != null)
      {
        for (IJavaElementDelta childDelta : childDeltas)
        {
          if (isRelevant(childDelta))
          {
            return true;
          }
        }
        return false;
      }
      return false;
    }

    private boolean hasContentOfCompilationUnitChanged(IJavaElementDelta delta)
    {
      // Added or removed compilation units always count; changed ones count only when flag bit
      // 0x40000 is set; other element types never count.
      if (delta.getElement().getElementType() == IJavaElement.COMPILATION_UNIT &&
              ((delta.getKind() == IJavaElementDelta.ADDED) || (delta.getKind() == IJavaElementDelta.REMOVED)
              || ((delta.getKind() == IJavaElementDelta.CHANGED) && ((delta.getFlags() & 0x40000) != 0))))
      {
        return true;
      }
      return false;
    }
  }
}
