package ch.veltavan.ivy.designer.java.container.ui;

import ch.veltavan.ivy.designer.java.container.IvyClasspathContainer;
import ch.veltavan.ivy.java.restricted.ClasspathContainerDescription;

import org.eclipse.jdt.ui.wizards.IClasspathContainerPage;

/**
 * This class can be used to create a {@link IClasspathContainerPage} for a classpath container.
 */
public class IvyClasspathContainerPage extends UnconfigurableContainerPage implements IClasspathContainerPage
{
  public IvyClasspathContainerPage()
  {
    // The page title is the product name plus " Libraries". The default selection points at the
    // ivy classpath container path.
    super(PRODUCT_NAME + " Libraries", IvyClasspathContainer.PATH);
    setDescription(ClasspathContainerDescription.get("IVY_CONTAINER"));
  }
}
