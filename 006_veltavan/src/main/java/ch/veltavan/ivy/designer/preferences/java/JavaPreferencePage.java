/*
 * Project property page that lets the user switch the listed optional classpath containers on or
 * off. setElement turns the selected project into a Java project. createContents then reads its
 * current container entries, adds a button for each listed container that resolves to entries, and
 * checks those already in use. performOk writes every button's state back and saves once. If
 * reading fails, the entries stay null, the page is invalid and no buttons are shown.
 */
package ch.veltavan.ivy.designer.preferences.java;

import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.java.restricted.ClasspathContainerEntries;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;

public class JavaPreferencePage extends PreferencePage implements IWorkbenchPropertyPage
{
  /**
   * Buttons appear in this order, and only these names are offered.
   */
  private static final List<String> CONTAINERS = Arrays.asList(
          "WS_PROCESS_CONTAINER",
          "RULE_ENGINE_CONTAINER");
  private JavaContainerGroup containerComposite;
  private ClasspathContainerEntries containerEntries;
  private IJavaProject project;

  public JavaPreferencePage()
  {
    super("Java");
  }

  @Override
  protected Control createContents(Composite parent)
  {
    containerComposite = new JavaContainerGroup(parent, SWT.NONE);
    containerEntries = createCpEntries();
    if (containerEntries != null)
    {
      for (String containerName : CONTAINERS)
      {
        JavaContainerInfo cpInfo = new JavaContainerInfo(project, containerName);
        // Containers that are unresolved or have no entries get no button, so performOk never
        // touches them.
        if (cpInfo.isContainerProvidedByABundle())
        {
          String uiName = cpInfo.getUiName();
          Button newButton = containerComposite.addContainerButton(containerName, uiName);
          newButton.setToolTipText(cpInfo.getExplanation());
        }
      }
      // Runs after all buttons exist, since only added buttons receive a selection.
      containerComposite.setCheckedContainers(containerEntries.getUsedContainerNames());
    }

    parent.addHelpListener(e -> DesignerHelp.prefJava());
    return containerComposite;
  }

  private ClasspathContainerEntries createCpEntries()
  {
    try
    {
      return new ClasspathContainerEntries(project);
    }
    catch (JavaModelException ex)
    {
      setErrorMessage("Failed to read the current java classpath container settings");
      // Null here makes isValid return false and skips building the buttons.
      return null;
    }
  }

  @Override
  public boolean isValid()
  {
    if (containerEntries != null)
    {
      return true;
    }
    return false;
  }

  @Override
  public boolean performOk()
  {
    try
    {
      // Each tracked button adds or removes its container, so containers without a button keep
      // their current state.
      for (Map.Entry<String, Boolean> containerCheck : containerComposite.getCheckedContainerState().entrySet())
      {
        String containerName = containerCheck.getKey();
        Boolean checked = containerCheck.getValue();
        if (checked)
        {
          containerEntries.addContainer(containerName);
        }
        else
        {
          containerEntries.removeContainer(containerName);
        }
      }

      // Saved once after all changes; a JavaModelException from any step skips the rest.
      containerEntries.save();
      return true;
    }
    catch (JavaModelException ex)
    {
      setErrorMessage("Failed to save the java classpath container settings: " + ex.getMessage());
      // Returning false tells the preference dialog not to close, so the error message stays
      // visible.
      return false;
    }
  }

  @Override
  public IAdaptable getElement()
  {
    return project;
  }

  @Override
  public void setElement(IAdaptable element)
  {
    // Elements that are not projects leave the current project unchanged.
    if (element instanceof IProject)
    {
      project = JavaCore.create((IProject) element);
    }
  }
}
