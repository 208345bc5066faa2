package ch.veltavan.swt.wizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;

/**
 * A wizard of one page that asks for the name of a new element.
 */
public class NewElementWizard extends Wizard
{
  private final NewComboElementPage page;

  /**
   * @param image the image of the page, or <code>null</code> for none
   */
  public NewElementWizard(NewComboElementPage page, String windowTitle, ImageDescriptor image)
  {
    this.page = page;
    setWindowTitle(windowTitle);
    if (image != null)
    {
      page.setImageDescriptor(image);
    }
  }

  @Override
  public void addPages()
  {
    addPage(page);
  }

  @Override
  public boolean performFinish()
  {
    return page.isPageComplete();
  }

  /**
   * @return the name the user entered
   */
  public String getElementName()
  {
    return page.getElementName();
  }
}
