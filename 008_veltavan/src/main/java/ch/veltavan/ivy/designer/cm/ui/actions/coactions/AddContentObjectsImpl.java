/*
 * Runs the add-content-object flow in two steps. prepareDataForAddCoDialog fills the descriptor
 * list, which subclasses override with their own sources. execAddCoDialog shows the list for
 * editing and, on OK, creates the objects in a job and waits for it. Predefined entries added
 * before run are kept and shown. The callback receives created objects; a null callback becomes a
 * no-op.
 */
package ch.veltavan.ivy.designer.cm.ui.actions.coactions;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.designer.cm.ui.actions.coactions.dialog.AddContentObjectDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Implementation for add one or more content objects by
 * entering the URI in a dialog.
 */
public class AddContentObjectsImpl 
{
  private final ContentObject parent;
  private final Shell shell;
  private final Consumer<ContentObject> elementCreatedCallback;
  private final List<ContentObjectDescriptor> coDescriptors = new ArrayList<>();

  public AddContentObjectsImpl(ContentObject parent, Shell shell, Consumer<ContentObject> elementCreatedCallback)
  {
    this.parent = parent;
    this.shell = shell;
    this.elementCreatedCallback = elementCreatedCallback == null ? co -> {} : elementCreatedCallback;
  }

  /**
   * Queues a descriptor with the given name and value; it must be called before run to appear in
   * the dialog.
   */
  public void addPredefinedEntry(String path, String value)
  {
    ContentObjectDescriptor descriptor = new ContentObjectDescriptor();
    descriptor.setName(path);
    descriptor.setValue(value);
    coDescriptors.add(descriptor);
  }

  /**
   * Preparation must come first; if it leaves the list empty, no dialog opens.
   */
  public void run()
  {
    prepareDataForAddCoDialog();
    execAddCoDialog();
  }
  
  private void execAddCoDialog()
  {
    if (coDescriptors.isEmpty())
    {
      return;
    }
    AddContentObjectDialog dialog = new AddContentObjectDialog(shell, coDescriptors, parent);
    int result = dialog.open();
    // The dialog may return a changed list. Nothing is created unless the user pressed OK and at
    // least one entry remains.
    List<ContentObjectDescriptor> descriptors = dialog.getCoList();
    if (result == Window.OK && !descriptors.isEmpty())
    {
      createContentObjects(descriptors);
    }
  }

  /**
   * Adds one blank row when nothing was predefined, so the dialog opens with an empty entry to
   * fill in.
   */
  public void prepareDataForAddCoDialog()
  {
    if (coDescriptors.isEmpty())
    {
      coDescriptors.add(new ContentObjectDescriptor());
    }
  }
  
  /**
   * The job is scheduled and then waited on for at most 10 seconds (10000 ms). After that the
   * method returns even if the job is still running.
   */
  private void createContentObjects(List<ContentObjectDescriptor> descriptors)
  {
    CreateContentObjectsJob job = new CreateContentObjectsJob(descriptors, elementCreatedCallback, shell, parent);
    job.schedule();
    try
    {
      job.join(TimeUnit.SECONDS.toMillis(10), null);
    }
    catch (InterruptedException ex)
    {
      // An interrupt while waiting is rethrown unchecked.
      throw new RuntimeException(ex);
    }
  }

  /**
   * Returns the live list; subclasses add to it directly.
   */
  public List<ContentObjectDescriptor> getContentObjects()
  {
    return coDescriptors;
  }

  public Shell getShell()
  {
    return shell;
  }

}
