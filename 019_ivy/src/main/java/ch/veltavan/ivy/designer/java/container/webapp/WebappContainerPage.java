/*
 * Provides the wizard page for adding the web application classpath container. It offers nothing
 * to configure and shows one static label. It returns either the entry handed in through
 * setSelection or a new container entry for the container's path.
 */
package ch.veltavan.ivy.designer.java.container.webapp;

import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class WebappContainerPage extends WizardPage implements IClasspathContainerPage
{
  /**
   * Stays null until setSelection is called; getSelection treats null as having no existing entry.
   */
  private IClasspathEntry selectedClasspathEntry;

  public WebappContainerPage()
  {
    super("Web Application Libraries");
    setTitle("Web Application Libraries");
    setDescription("Web Application Libraries contains all libraries provided by the "
            + "ivy Web Application. These are all jar files located in webapps/ivy/WEB-INF/lib.");
  }

  @Override
  public void createControl(Composite parent)
  {
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 1;
    composite.setLayout(layout);

    setControl(composite);

    Label label = new Label(composite, SWT.NONE);
    label.setText("There is nothing that can be configured here.");
  }

  @Override
  public boolean finish()
  {
    // TODO we should evaluate the configuration but for the moment we just
    // assume everything is ok.
    return true;
  }

  @Override
  public IClasspathEntry getSelection()
  {
    if (selectedClasspathEntry == null)
    {
      // Uses the same path that WebAppClasspathContainer reports from getPath, so the returned
      // entry refers to that container.
      return JavaCore.newContainerEntry(WebAppClasspathContainer.PATH);
    }
    return selectedClasspathEntry;
  }

  @Override
  public void setSelection(IClasspathEntry containerEntry)
  {
    selectedClasspathEntry = containerEntry;
  }
}
