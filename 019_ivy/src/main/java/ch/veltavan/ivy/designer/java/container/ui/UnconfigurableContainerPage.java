/*
 * Supplies a wizard page for adding a classpath container that has no settings: it shows one
 * static label and returns a container entry for the path passed at construction. setSelection
 * lets a caller hand in an existing entry, which getSelection then returns instead of a new one.
 */
package ch.veltavan.ivy.designer.java.container.ui;

import ch.veltavan.ivy.Advisor;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * This class can be used to create a {@link IClasspathContainerPage} for a classpath container.
 */
public abstract class UnconfigurableContainerPage extends WizardPage implements IClasspathContainerPage
{
  /**
   * Read once at class load, so all subclass titles built from it share one product name.
   */
  protected static final String PRODUCT_NAME = Advisor.instance().getProductName();
  private IClasspathEntry selectedClasspathEntry;
  private final IPath containerPath;

  protected UnconfigurableContainerPage(String pageName, IPath containerPath)
  {
    super(pageName);
    setTitle(pageName);
    this.containerPath = containerPath;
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
    // With no entry set, or after setSelection(null), a new container entry for containerPath is
    // built on each call.
    if (selectedClasspathEntry == null)
    {
      return JavaCore.newContainerEntry(containerPath);
    }
    return selectedClasspathEntry;
  }

  @Override
  public void setSelection(IClasspathEntry containerEntry)
  {
    selectedClasspathEntry = containerEntry;
  }
}
