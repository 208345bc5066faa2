package ch.veltavan.ivy.designer.java.container.ui;

import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPage;

/**
 * This class can be used to create a {@link IClasspathContainerPage} for a classpath container.
 */
public class WebserviceProcessContainerPage extends UnconfigurableContainerPage implements IClasspathContainerPage
{
  public static final String DESCRIPTION =
          "Legacy compatible CXF libraries. Only required for legacy projects that accidentially used them.";

  public WebserviceProcessContainerPage()
  {
    // The container path is the single segment WS_PROCESS_CONTAINER, and it becomes the default
    // selected entry.
    super(PRODUCT_NAME + " WS Process (CXF)", new Path("WS_PROCESS_CONTAINER"));
    setDescription(DESCRIPTION);
  }
}
