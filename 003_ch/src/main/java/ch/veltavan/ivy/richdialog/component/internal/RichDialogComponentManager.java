/*
 * On start, creates binary rich dialogs for five built-in panel classes, loaded through this
 * class's own class loader, and hands them to the injected rich dialog manager as external
 * dialogs. It then registers the default embedded browser factory. On stop, it asks that manager
 * to remove all external rich dialogs.
 */
package ch.veltavan.ivy.richdialog.component.internal;

import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.richdialog.component.IRichDialogComponentManager;
import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.richdialog.config.IRichDialogManager;
import ch.veltavan.ivy.richdialog.exec.restricted.DefaultEmbeddedBrowserComponentFactoryRegistry;
import ch.veltavan.ivy.richdialog.rdpanels.basic.AutoRichDialog.AutoRichDialogPanel;
import ch.veltavan.ivy.richdialog.rdpanels.basic.CardDisplay.CardDisplayPanel;
import ch.veltavan.ivy.richdialog.rdpanels.basic.DefaultWindow.DefaultWindowPanel;
import ch.veltavan.ivy.richdialog.rdpanels.basic.EmbeddedBrowser.EmbeddedBrowserPanel;
import ch.veltavan.ivy.richdialog.rdpanels.basic.TabbedDisplay.TabbedDisplayPanel;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.core.runtime.SubMonitor;

/**
 * One shared instance per injector; the rich dialog manager is supplied through constructor
 * injection.
 */
@Singleton
public class RichDialogComponentManager extends AbstractManager implements IRichDialogComponentManager
{
  private IRichDialogManager richDialogManager;

  @Inject
  public RichDialogComponentManager(IRichDialogManager rdManager)
  {
    richDialogManager = rdManager;
  }

  @Override
  public String getName()
  {
    return "Rich Dialog Component Manager";
  }

  @Override
  public void doStart(SubMonitor monitor) throws Exception
  {
    // Dialogs are added before the factory is registered, so if dialog creation throws, the
    // factory is not registered.
    addStandardExternalDialogs();
    registerDefaultEmbeddedBrowserComponentFactory();
  }

  private void registerDefaultEmbeddedBrowserComponentFactory()
  {
    // A new factory instance is created on every start.
    DefaultEmbeddedBrowserComponentFactoryRegistry.setDefaultFactory(new DefaultEmbeddedBrowserComponentFactory());
  }

  private void addStandardExternalDialogs() throws ResourceDataModelException
  {
    String[] standardExternalDialogIds = new String[] {
            RichDialogUtil.getRichDialogId(TabbedDisplayPanel.class),
            RichDialogUtil.getRichDialogId(CardDisplayPanel.class),
            RichDialogUtil.getRichDialogId(AutoRichDialogPanel.class),
            RichDialogUtil.getRichDialogId(DefaultWindowPanel.class),
            RichDialogUtil.getRichDialogId(EmbeddedBrowserPanel.class)
    };
    
    // All dialogs are created before any is added, so a failure on one id leaves none of the five
    // added.
    List<IRichDialog> standardExternalDialogs = getExternalDialogs(standardExternalDialogIds, RichDialogComponentManager.class.getClassLoader());
    richDialogManager.addExternalRichDialogs(standardExternalDialogs);
  }

  private List<IRichDialog> getExternalDialogs(String[] standardExternalDialogIds, ClassLoader classLoader)
          throws ResourceDataModelException
  {
    List<IRichDialog> externalDialogs = new ArrayList<>();
    for(String dialogId : standardExternalDialogIds)
    {
      // One dialog per id, in the order of the array.
      externalDialogs.add(richDialogManager.createExternalBinaryRichDialog(dialogId, classLoader));
    }
    return externalDialogs;
  }

  @Override
  public void doStop(SubMonitor monitor) throws Exception
  {
    // The call takes no list, so removal is not limited to the five dialogs added in doStart.
    richDialogManager.removeAllExternalRichDialogs();
  }

}
