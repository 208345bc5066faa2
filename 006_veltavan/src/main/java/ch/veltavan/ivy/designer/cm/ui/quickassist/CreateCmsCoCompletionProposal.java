/*
 * Quick assist proposal that creates a new string content object holding the selected text and
 * then lets the user rename it in place. The CMS is fixed at construction from the factory.
 * getCmsCoToInsert creates the object, setSelection starts linked mode on the name inside the
 * inserted text, and the listener renames the object or restores the old name when linked mode
 * ends.
 */
package ch.veltavan.ivy.designer.cm.ui.quickassist;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.designer.cm.ui.quickassist.CmsQuickAssistHelper;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension;
import org.eclipse.jface.text.link.ILinkedModeListener;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.link.LinkedPosition;
import org.eclipse.jface.text.link.LinkedPositionGroup;
import org.eclipse.ui.texteditor.link.EditorLinkedModeUI;

public class CreateCmsCoCompletionProposal extends AbstractCmsCompletionProposal
{
  private final CmsProposalLocation location;
  private final ContentManagementSystem cms;

  public CreateCmsCoCompletionProposal(CmsCompletionProposalFactory factory, CmsProposalLocation location, String parentUri, String name)
  {
    super(factory, parentUri, name);
    this.location = location;
    this.cms = factory.getContentManagementSystem();
  }

  @Override
  protected SelectedContentObject getCmsCoToInsert()
  {
    // Creates the object under parentUri with the name chosen by the factory and the selected text
    // as its value.
    ContentObject co = CmsQuickAssistHelper.createCmsStringCo(cms, parentUri, name, content);
    return new SelectedContentObject(co);
  }

  @Override
  protected void setSelection(ITextViewer viewer, int offset, String replacement)
  {
    // The name starts after the last '/' of the inserted text; in #{ivy.cms.co('/Labels/save')},
    // linked mode covers 'save'.
    int nameStart = offset + StringUtils.lastIndexOfAny(replacement, "/") + 1;

    IDocument document = viewer.getDocument();
    LinkedPositionGroup group = new LinkedPositionGroup();
    LinkedPosition position = new LinkedPosition(document, nameStart, name.length(), 0);

    try
    {
      group.addPosition(position);

      if (viewer instanceof ITextViewerExtension)
      {
        ITextViewerExtension extension = (ITextViewerExtension) viewer;
        extension.setRedraw(true);
      }

      LinkedModeModel linkedModeModel = new LinkedModeModel();
      linkedModeModel.addGroup(group);
      // The listener is what connects edits of the linked name to the content object in the CMS.
      linkedModeModel.addLinkingListener(new LinkedModeListener(document, position));
      linkedModeModel.forceInstall();

      EditorLinkedModeUI ui = new EditorLinkedModeUI(linkedModeModel, viewer);
      // Leaving linked mode puts the caret back at the start of the inserted text.
      ui.setExitPosition(viewer, offset, 0, -1);
      ui.enter();
    }
    catch (BadLocationException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  @Override
  public String getAdditionalProposalInfo()
  {
    return "Create content object:<br/>'" + parentUri + name + "'<br/>value:<br/> '" + content + "'";
  }

  @Override
  public String getDisplayString()
  {
    // For the global location, name 'save' and content 'Save', this shows: Create global 'save' -
    // 'Save'.
    return "Create " + location.getDisplayName() + "'" + name + "' - '" + content + "'";
  }

  private final class LinkedModeListener implements ILinkedModeListener
  {
    private final IDocument document;
    private final LinkedPosition position;

    private LinkedModeListener(IDocument document, LinkedPosition position)
    {
      this.document = document;
      this.position = position;
    }

    @Override
    public void suspend(LinkedModeModel model)
    {}

    @Override
    public void resume(LinkedModeModel model, int flags)
    {}

    @Override
    public void left(LinkedModeModel model, int flags)
    {
      try
      {
        String newCoName = document.get(position.getOffset(), position.getLength());
        // The object is renamed only when the name changed and linked mode did not end with
        // EXIT_ALL. When no rename took place, or the name changed and EXIT_ALL was used, the
        // document gets the original name back so the text keeps matching the object in the CMS.
        boolean exit = flags == ILinkedModeListener.EXIT_ALL;
        boolean coNameChanged = !newCoName.equals(name);

        boolean renamed = false;
        if (coNameChanged && !exit)
        {
          renamed = CmsQuickAssistHelper.renameCmsCo(cms, parentUri, name, newCoName);
        }
        if (!renamed || (exit && coNameChanged))
        {
          document.replace(position.getOffset(), position.getLength(), name);
        }
      }
      catch (BadLocationException ex)
      {
        throw new RuntimeException(ex);
      }
    }
  }
}
