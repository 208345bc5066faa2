/*
 * Keeps a URI value for a tool item icon, where the value changes only through buttons wired with
 * addButtonAction. The icon always shows the same standard image, and the URI is kept in a field.
 * A button press stores the URI returned by its action and then runs dataModifiedOnUi. Enabled and
 * visible state apply to the whole tool bar that contains the icon.
 */
package ch.veltavan.ivy.designer.ui.editor.binding;

import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.project.model.Project;

import java.net.URI;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ToolItem;

public class DecoratorBinding extends ModelUiBinding<URI>
{
  private final ToolItem icon;
  private final Image standardImage;
  private final Project project;
  
  /**
   * Holds the UI-side value. setUiData sets it from the model, and buttonPressed sets it from an
   * action; getUiData reads it back.
   */
  private URI decoratorUri;

  public DecoratorBinding(ToolItem icon, IModifyable modifyable,
          Project project, Image standardImage, Supplier<URI> modelValueSupplier, Consumer<URI> uiValueConsumer)
  {
    super(modifyable, modelValueSupplier, uiValueConsumer);
    this.icon = icon;
    this.project = project;
    this.standardImage = standardImage;
  }

  public Project project()
  {
    return project;
  }
  
  @Override
  protected void setUiData(URI uri)
  {
    // The image does not depend on uri: getImage returns the standard image for every value.
    Image image = getImage();
    icon.setImage(image);
    decoratorUri = uri;
  }

  private Image getImage()
  {
    return standardImage;
  }

  @Override
  protected URI getUiData()
  {
    return decoratorUri;
  }

  @Override
  protected void setEnabled(boolean enabled)
  {
    // Toggles every item in the icon's tool bar, not only the icon itself.
    for (ToolItem tool : icon.getParent().getItems())
    {
      tool.setEnabled(enabled);
    }
  }

  @Override
  protected void setVisible(boolean visible)
  {
    icon.getParent().setVisible(visible);
  }

  public void addButtonAction(Button button, Supplier<URI> action)
  {
    // For a read-only model the button is hidden; for a ToolItem it is only disabled. The listener
    // is added in both cases.
    if (isImmutable())
    {
      button.setVisible(false);
    }

    SelectionListener selectionAdapter = SelectionListener.widgetSelectedAdapter(event -> buttonPressed(action));
    button.addSelectionListener(selectionAdapter);
  }
  
  public void addButtonAction(ToolItem button, Supplier<URI> action)
  {
    if (isImmutable())
    {
      button.setEnabled(false);
    }

    SelectionListener selectionAdapter = SelectionListener.widgetSelectedAdapter(event -> buttonPressed(action));
    button.addSelectionListener(selectionAdapter);
  }
  
  private void buttonPressed(Supplier<URI> action)
  {
    // The action's result replaces the current value before the binding pushes it to the model, or
    // reverts it when the model cannot be changed.
    decoratorUri = action.get();
    dataModifiedOnUi();
  }

}
