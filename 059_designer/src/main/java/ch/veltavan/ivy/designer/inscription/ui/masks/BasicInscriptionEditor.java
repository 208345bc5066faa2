package ch.veltavan.ivy.designer.inscription.ui.masks;

import ch.veltavan.awt.swt.Awt2SwtImage;
import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.datawrapper.validation.UiValidationUtil;
import ch.veltavan.ivy.designer.inscription.ui.masks.fw.AbstractSwtInscriptionTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.fw.IInscriptionEditorTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.fw.IValidatableInscriptionTab;
import ch.veltavan.ivy.designer.process.ui.info.UIInfoFactory;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.wst.validation.MessageSeveritySetting.Severity;

/**
 * Base of the inscription editors of one process element. Subclasses add their tabs in the
 * constructor; the editor shows them in an {@link InscriptionEditorSwt} below a header with the
 * caption, the element's symbol and the validation state.
 */
public abstract class BasicInscriptionEditor<T extends BaseElement>
{
  private final T element;
  private final String caption;
  private final IIvyProject project;
  private final SwtTabManager tabManager = new SwtTabManager();
  private final InscriptionDialogStateVisualizer stateVisualizer = new InscriptionDialogStateVisualizer();
  private InscriptionEditorSwt editorSwt;
  private Image image;
  private Image symbolImage;

  protected BasicInscriptionEditor(T element, IIvyProject project)
  {
    this(element, null, project);
  }

  protected BasicInscriptionEditor(T element, String caption, IIvyProject project)
  {
    this.element = element;
    this.caption = caption;
    this.project = project;
  }

  /**
   * The help id of the element, the page name of its help in the designer guide.
   */
  public abstract String getHelpID();

  /**
   * The designer guide page of the element; subclasses may answer another URL.
   */
  public String getHelpUrl()
  {
    return DesignerHelp.processElementPath(getHelpID());
  }

  /**
   * The dialog title: the caption given to the constructor, else the short name of the element's
   * type.
   */
  public String getCaption()
  {
    if (caption != null)
    {
      return caption;
    }
    return UIInfoFactory.getSingleton().getShortName(getZObject().getZClass(), Locale.getDefault());
  }

  public ZObject getZObject()
  {
    return element.getLegacyAPI().getZObject();
  }

  public IIvyProject getProject()
  {
    return project;
  }

  /**
   * The context that the element configurators of the masks are built with.
   */
  protected static ElementConfiguratorContext configuratorContext(IIvyProject project)
  {
    return ElementConfiguratorContext.of(Project.of(project.project()).model());
  }

  /**
   * The shell of the editor's controls, or the active shell while none is created.
   */
  protected Shell getShell()
  {
    if (editorSwt != null && !editorSwt.isDisposed())
    {
      return editorSwt.getShell();
    }
    return Display.getDefault().getActiveShell();
  }

  /**
   * The minimum size of the dialog; null leaves it to the dialog.
   */
  public Point getInitialSize()
  {
    return null;
  }

  protected <X extends IInscriptionEditorTab> X addTab(X tab)
  {
    tabManager.add(tab);
    return tab;
  }

  public TabManager getTabManager()
  {
    return tabManager;
  }

  /**
   * Creates the editor's controls: the header and one tab item per tab.
   */
  public Control init(Composite parent)
  {
    editorSwt = new InscriptionEditorSwt(parent, SWT.NONE);
    editorSwt.header.lblTitle.setText(getCaption());
    if (image == null)
    {
      BufferedImage symbol = ElementSymbolFactory.createSymbol(getZObject().getField().getVisualAttr(),
              () -> project.getProject());
      image = Awt2SwtImage.convertToSWT(symbol);
      symbolImage = image;
    }
    editorSwt.header.lblIcon.setText("");
    editorSwt.header.lblIcon.setImage(image);
    for (IInscriptionEditorTab tab : tabManager.getTabs())
    {
      tabManager.createTabItem(tab, -1);
    }
    return editorSwt;
  }

  /**
   * Shows another symbol in the header, e.g. when a decorator of the element changed.
   */
  public void setImage(Image newImage)
  {
    this.image = newImage;
    SwtRunnable.execNowOrAsync(() -> {
      if (editorSwt != null && !editorSwt.isDisposed())
      {
        editorSwt.header.lblIcon.setImage(newImage);
      }
    });
  }

  /**
   * Loads the values of every tab from the model.
   */
  public void updateFromModel()
  {
    for (IInscriptionEditorTab tab : tabManager.getTabs())
    {
      tab.updateFromModel();
    }
  }

  /**
   * Validates every tab, shows the result in the header and the tab bar.
   *
   * @return false if a tab has an error
   */
  public boolean validateValues()
  {
    tabManager.updateTabBarIcons();
    for (IInscriptionEditorTab tab : tabManager.getTabs())
    {
      if (tab instanceof IValidatableInscriptionTab validatable
              && UiValidationUtil.containsValidationErrors(validatable.validateInscription()))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Writes the values of every tab into the model, then calls {@link #finishApplyToModel}.
   */
  public void applyToModel(IProcessConfigurator configurator)
  {
    for (IInscriptionEditorTab tab : tabManager.getTabs())
    {
      tab.applyToModel(configurator);
    }
    finishApplyToModel(configurator);
  }

  /**
   * Hook that runs after the tabs have written their values; subclasses write their configurators.
   */
  protected void finishApplyToModel(IProcessConfigurator configurator)
  {
    // nothing to do
  }

  public boolean isDirty()
  {
    for (IInscriptionEditorTab tab : tabManager.getTabs())
    {
      if (tab instanceof IValidatableInscriptionTab validatable && validatable.isDirty())
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Called when the dialog of this editor closes.
   */
  public void wasClosed()
  {
    if (symbolImage != null)
    {
      if (image == symbolImage)
      {
        image = null;
      }
      if (!symbolImage.isDisposed())
      {
        symbolImage.dispose();
      }
      symbolImage = null;
    }
  }

  private class SwtTabManager implements TabManager
  {
    private final List<IInscriptionEditorTab> tabs = new ArrayList<>();
    private final List<TabItem> items = new ArrayList<>();

    @Override
    public void add(IInscriptionEditorTab tab)
    {
      add(tab, tabs.size());
    }

    @Override
    public void add(IInscriptionEditorTab tab, int index)
    {
      tabs.add(index, tab);
      if (editorSwt != null)
      {
        createTabItem(tab, index);
      }
    }

    private void createTabItem(IInscriptionEditorTab tab, int index)
    {
      TabItem item = index < 0 ? new TabItem(editorSwt.tabs, SWT.NONE) : new TabItem(editorSwt.tabs, SWT.NONE, index);
      item.setText(tab.getTabName());
      if (tab instanceof AbstractSwtInscriptionTab swtTab)
      {
        item.setControl(swtTab.init(editorSwt.tabs));
      }
      items.add(index < 0 ? items.size() : index, item);
    }

    @Override
    public void remove(IInscriptionEditorTab tab)
    {
      int index = tabs.indexOf(tab);
      if (index < 0)
      {
        return;
      }
      tabs.remove(index);
      if (index < items.size())
      {
        TabItem item = items.remove(index);
        if (item.getControl() != null)
        {
          item.getControl().dispose();
        }
        item.dispose();
      }
    }

    @Override
    public int getSelectedTabIndex()
    {
      if (editorSwt == null || editorSwt.isDisposed())
      {
        return -1;
      }
      return SwtRunnable.getSync(() -> editorSwt.tabs.getSelectionIndex());
    }

    @Override
    public void setSelectedTab(int tabIndex)
    {
      // -1 (no tab asked for) and indexes beyond the tabs keep the current selection.
      if (editorSwt == null || tabIndex < 0 || tabIndex >= items.size())
      {
        return;
      }
      SwtRunnable.execNowOrAsync(() -> editorSwt.tabs.setSelection(tabIndex));
    }

    @Override
    public List<IInscriptionEditorTab> getTabs()
    {
      return Collections.unmodifiableList(tabs);
    }

    /**
     * Validates each tab, marks its tab item with the error or warning image and shows the
     * messages of all tabs in the header.
     */
    @Override
    public void updateTabBarIcons()
    {
      for (int i = 0; i < tabs.size(); i++)
      {
        if (!(tabs.get(i) instanceof IValidatableInscriptionTab validatable))
        {
          continue;
        }
        List<IvyValidationMessage> messages = validatable.validateInscription();
        int tabIndex = i;
        stateVisualizer.updateValidationVisualization(tabIndex, messages, (severity, message) -> showState(severity, message));
        Image tabImage = tabImage(messages);
        SwtRunnable.execNowOrAsync(() -> {
          if (tabIndex < items.size() && !items.get(tabIndex).isDisposed())
          {
            items.get(tabIndex).setImage(tabImage);
          }
        });
      }
    }

    private Image tabImage(List<IvyValidationMessage> messages)
    {
      if (!UiValidationUtil.getMessagesWithSeverity(messages, IMarker.SEVERITY_ERROR).isEmpty())
      {
        return Dialog.getImage(Dialog.DLG_IMG_MESSAGE_ERROR);
      }
      if (!UiValidationUtil.getMessagesWithSeverity(messages, IMarker.SEVERITY_WARNING).isEmpty())
      {
        return Dialog.getImage(Dialog.DLG_IMG_MESSAGE_WARNING);
      }
      return null;
    }

    private void showState(Severity severity, String message)
    {
      SwtRunnable.execNowOrAsync(() -> {
        if (editorSwt == null || editorSwt.isDisposed())
        {
          return;
        }
        Display display = editorSwt.getDisplay();
        Image stateImage = null;
        int color = SWT.COLOR_WIDGET_FOREGROUND;
        if (severity == Severity.Error)
        {
          stateImage = Dialog.getImage(Dialog.DLG_IMG_MESSAGE_ERROR);
          color = SWT.COLOR_RED;
        }
        else if (severity == Severity.Warning)
        {
          stateImage = Dialog.getImage(Dialog.DLG_IMG_MESSAGE_WARNING);
          color = SWT.COLOR_DARK_YELLOW;
        }
        editorSwt.header.lblState.setImage(stateImage);
        editorSwt.header.lblState.setForeground(display.getSystemColor(color));
        editorSwt.header.lblMessages.setText(message);
      });
    }
  }
}
