/*
 * List entry that offers to create a new process of one ProcessKind instead of pointing to an
 * existing process; callers read the kind back through getProcessKindToCreate to decide what to
 * create.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.processsearch;

import ch.veltavan.icons.AbstractIconFactory;
import ch.veltavan.ivy.guiComponents.ProcessIconUtil;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractCreateNewSelectableElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.ImageProvider;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.rdm.IProcess;

import org.eclipse.swt.graphics.Image;

public class CreateNewProcessElement extends AbstractCreateNewSelectableElement<IProcess>
{
  private final ProcessKind processKindToCreate;

  public CreateNewProcessElement(ProcessKind processKindToCreate)
  {
    this.processKindToCreate = processKindToCreate;
  }

  @Override
  protected Image getImage(ImageProvider provider)
  {
    return ProcessIconUtil.getCreateIcon((AbstractIconFactory<Image>) provider.getIconFactory());
  }

  @Override
  protected int getOrderWeight()
  {
    // Adding the enum ordinal gives each kind its own weight, following ProcessKind declaration
    // order.
    return super.getOrderWeight() + processKindToCreate.ordinal();
  }
  
  @Override
  protected String getNewTypeName()
  {
    return processKindToCreate.getProcessName();
  }
  
  public ProcessKind getProcessKindToCreate()
  {
    return processKindToCreate;
  }
}
