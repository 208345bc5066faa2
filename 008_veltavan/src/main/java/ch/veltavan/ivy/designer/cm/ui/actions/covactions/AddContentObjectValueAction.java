/*
 * Lets the user add a value in another language to the current content object. run offers the
 * locales of the content object's CMS and reports the chosen one to the editor's action manager as
 * CREATED. The action is built without a content object value, because that value does not exist
 * yet, so it works from contentObject() and not from getContentObjectValue().
 */
package ch.veltavan.ivy.designer.cm.ui.actions.covactions;

import ch.veltavan.icons.Size;
import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.designer.cm.ui.editor.ContentEditorActionManager;
import ch.veltavan.swt.dialogs.LanguageSelectionDialog;
import ch.veltavan.swt.icons.IconFactory;

import java.util.Locale;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Action to add a (new) value for a content object. Where the value content itself is not set yet.
 */
public class AddContentObjectValueAction extends ContentObjectValueAction
{
  public AddContentObjectValueAction(ContentEditorActionManager controller)
  {
    super(controller, null);
  }

  @Override
  public ImageDescriptor getImageDescriptor()
  {
    return ImageDescriptor.createFromImage((Image) IconFactory.get().getLanguageAdd(Size.SIZE_16));
  }

  @Override
  public String getText()
  {
    return "";
  }

  @Override
  public String getToolTipText()
  {
    return "Add a content object value with a new language";
  }

  @Override
  public void run()
  {
    ContentObject co = contentObject();
    if (co == null)
    {
      return;
    }
    ContentEditorActionManager manager = getContentEditorActionManager();
    Locale lang = LanguageSelectionDialog.open(getShell(), co.cms().locales());
    // A null locale means no language was chosen, so nothing is reported.
    if (lang == null)
    {
      return;
    }
    manager.fireDirty(lang, ModificationKind.CREATED);
  }
}
