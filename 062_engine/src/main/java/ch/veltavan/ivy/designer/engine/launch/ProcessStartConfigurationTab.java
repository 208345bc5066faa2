/*
 * Edits a process start configuration in the launch dialog. The stored project name and
 * user-friendly request path appear as one text, project - path, which is split again on save,
 * alongside the perspective and browser options. initializeFrom fills the widgets, performApply
 * remembers the working copy and writes the widgets into it, and canSave writes into that
 * remembered copy again. Validation and messages come from ProcessStartConfig, and every widget
 * event asks the dialog to refresh its buttons.
 */
package ch.veltavan.ivy.designer.engine.launch;

import ch.veltavan.ivy.designer.process.ui.launch.ProcessStartConfig;
import ch.veltavan.ivy.guiComponents.swt.dialogs.SelectionDialog;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.util.IvyRuntimeException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ProcessStartConfigurationTab extends AbstractLaunchConfigurationTab {

  private LaunchConfigComposite composite;
  private final WidgetListener widgetListener = new WidgetListener();
  /**
   * Set by the dialog and used only to refresh buttons. The constructor's dialog below is the one
   * renamed after browsing.
   */
  private ILaunchConfigurationDialog configurationDialog;
  /**
   * Stays null until the first performApply. The message methods and updateWorkingCopy use this
   * copy, not the configuration passed to isValid.
   */
  private ILaunchConfigurationWorkingCopy configWorkingCopy;
  private final ILaunchConfigurationDialog launchConfigurationDialog;
  private static final String PROJECT_PATH_SEPARATOR = " - ";

  public ProcessStartConfigurationTab(ILaunchConfigurationDialog launchConfigurationDialog) {
    this.launchConfigurationDialog = launchConfigurationDialog;
  }

  @Override
  public void dispose() {
    // do nothing
  }

  @Override
  public String getErrorMessage() {
    // Error and info messages are the same text. Per isValid, a null message means the
    // configuration has no problem.
    return ProcessStartConfig.getMessage(configWorkingCopy);
  }

  @Override
  public String getMessage() {
    return ProcessStartConfig.getMessage(configWorkingCopy);
  }

  @Override
  public boolean isValid(ILaunchConfiguration launchConfig) {
    // Valid exactly when ProcessStartConfig reports no message for the given configuration.
    if (ProcessStartConfig.getMessage(launchConfig) == null) {
      return true;
    }
    else {
      return false;
    }
  }

  @Override
  public boolean canSave() {
    // Writes the widgets into the remembered working copy as a side effect, then always allows
    // saving.
    updateWorkingCopy();
    return true;
  }

  @Override
  public String getName() {
    return "Process Start";
  }

  @Override
  public Image getImage() {
    return (Image) IconFactory.get().getIvyProcessStart16();
  }

  @Override
  public void activated(ILaunchConfigurationWorkingCopy workingCopy) {
    // do nothing
  }

  @Override
  public void deactivated(ILaunchConfigurationWorkingCopy workingCopy) {
    // do nothing
  }

  @Override
  public void setLaunchConfigurationDialog(ILaunchConfigurationDialog configurationDialog) {
    this.configurationDialog = configurationDialog;
  }

  @Override
  public void createControl(Composite parent) {
    composite = new LaunchConfigComposite(parent, 32);
    composite.processStartPath.addKeyListener(new KeyAdapter() {

      @Override
      public void keyReleased(KeyEvent e) {
        // Any released key in the path text makes the dialog re-check the tab and update its
        // buttons.
        configurationDialog.updateButtons();
      }
    });

    composite.browseProcessPathButton.addSelectionListener(widgetListener);
    composite.openEnginePerspective.addSelectionListener(widgetListener);
    composite.openWebBrowser.addSelectionListener(widgetListener);
    composite.openInWebBrowserView.addSelectionListener(widgetListener);
    composite.openInExternalWebBrowser.addSelectionListener(widgetListener);
  }

  @Override
  public Control getControl() {
    return composite;
  }

  @Override
  public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
    // do nothing
  }

  @Override
  public void performApply(ILaunchConfigurationWorkingCopy configuration) {
    this.configWorkingCopy = configuration;
    updateWorkingCopy();
  }

  private void updateWorkingCopy() {
    ProcessStartConfig.ProcessStartConfigWriter processLaunch = new ProcessStartConfig.ProcessStartConfigWriter(configWorkingCopy);
    // Splits at the first separator, so demo - Proc/start.ivp gives project demo and path
    // Proc/start.ivp. Without a separator, the whole text becomes the project and the path is
    // empty.
    processLaunch.setProjectName(StringUtils.substringBefore(composite.processStartPath.getText(), PROJECT_PATH_SEPARATOR));
    processLaunch.setUserFriendlyRequestPath(StringUtils.substringAfter(composite.processStartPath.getText(), PROJECT_PATH_SEPARATOR));
    processLaunch.setOpenEnginePerspective(composite.openEnginePerspective.getSelection());
    processLaunch.setOpenWebBrowser(composite.openWebBrowser.getSelection());
    processLaunch.setOpenInWebBrowserView(composite.openInWebBrowserView.getSelection());
    processLaunch.setOpenInExternalWebBrowser(composite.openInExternalWebBrowser.getSelection());
  }

  @Override
  public void initializeFrom(ILaunchConfiguration configuration) {
    ProcessStartConfig processLaunch = new ProcessStartConfig(configuration);

    // Rebuilds the text in the format that updateWorkingCopy splits, so saving an unchanged tab
    // writes back the same project and path.
    String projectAndProcessStartPath = processLaunch.getProjectName() + PROJECT_PATH_SEPARATOR + processLaunch.getUserFriendlyRequestPath();
    composite.processStartPath.setText(projectAndProcessStartPath);
    composite.openEnginePerspective.setSelection(processLaunch.isOpenEnginePerspective());
    composite.openWebBrowser.setSelection(processLaunch.isOpenWebBrowser());
    composite.openInWebBrowserView.setSelection(processLaunch.isOpenInWebBrowserView());
    composite.openInExternalWebBrowser.setSelection(processLaunch.isOpenInExternalWebBrowser());
    // Enables the radio buttons only if the loaded configuration has the web browser box checked.
    updateCheckboxSelection();
  }

  /**
   * Listen to button events.
   */
  private class WidgetListener implements SelectionListener {

    @Override
    public void widgetSelected(SelectionEvent e) {
      selectionEvent(e);
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
      selectionEvent(e);
    }

    /**
     * Browse opens the picker, and toggling the web browser box enables or disables the radio
     * buttons. Every event, including plain option changes, then refreshes the dialog buttons.
     */
    private void selectionEvent(SelectionEvent e) {
      if (e.getSource() == composite.browseProcessPathButton) {
        setSelectedStartElementPath();
      }
      else if (e.getSource() == composite.openWebBrowser) {
        updateCheckboxSelection();
      }
      configurationDialog.updateButtons();
    }

  }

  private void updateCheckboxSelection() {
    boolean openInOptionsActive = composite.openWebBrowser.getSelection();
    composite.openInWebBrowserView.setEnabled(openInOptionsActive);
    composite.openInExternalWebBrowser.setEnabled(openInOptionsActive);
  }

  private void setSelectedStartElementPath() {
    String startElement = selectStartElement();
    if (startElement != null) {
      composite.processStartPath.setText(startElement);
      // The configuration is named after the last path segment, so demo - Proc/start.ivp gives
      // start.ivp, and text with no slash is used whole. A null choice leaves both the text and
      // the name unchanged.
      String launchConfigName = startElement;
      if (launchConfigName.contains("/")) {
        launchConfigName = StringUtils.substringAfterLast(launchConfigName, "/");
      }
      launchConfigurationDialog.setName(launchConfigName);
    }
  }

  private String selectStartElement() {
    SelectionDialog.Builder<String> dialogBuilder = new SelectionDialog.Builder<String>().setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.RESIZE)
            .setTitle("Select a process start")
            .setSize(400, 400)
            .setElements(getStartElementPaths())
            .setOpenAtMousePosition(true);
    return dialogBuilder.open(getShell());
  }

  private List<String> getStartElementPaths() {
    List<String> startElements = new ArrayList<>();
    List<IIvyProject> ivyProjects = getIvyProjects();
    for (IIvyProject ivyProject : ivyProjects) {
      try {
        // Lists every request start of each project, found by a deep search, in the project - path
        // format the tab splits. Unlike findRequestStart, this applies no HTTP requestable filter.
        for (RequestStart start : IProjectProcessManager.of(ivyProject.project()).search().type(RequestStart.class).findDeep()) {
          startElements.add(ivyProject.getName() + PROJECT_PATH_SEPARATOR + start.getRequestPath().getUserFriendlyRequestPath());
        }
      }
      catch (ResourceDataModelException ex) {
        // A model read failure aborts the whole list with an unchecked exception instead of
        // skipping the project.
        throw new IvyRuntimeException(ex);
      }
    }
    return startElements;
  }

  private List<IIvyProject> getIvyProjects() {
    List<IIvyProject> ivyProjects = new ArrayList<>();
    for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
      // Workspace projects that are not ivy projects give null and are left out.
      IIvyProject ivyProject = IIvyProject.of(project);
      if (ivyProject != null) {
        ivyProjects.add(ivyProject);
      }
    }
    return ivyProjects;
  }
}
