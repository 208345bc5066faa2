/*
 * Adds a button to the IvyScript editor that opens the content-object browser for the URI typed in
 * the editor. When no object exists at that URI, it opens a creator pre-filled with new entries
 * instead. The editor text has its macros replaced, is prefixed with a configured CMS base path
 * and must match the content-object URI format, or else it counts as empty. The new entries are a
 * name entry holding the last path segment plus one empty entry for each extra name given to the
 * factory. The options holding both steps as functions are built once in the constructor.
 */
package ch.veltavan.ivy.designer.cm.ui.restricted;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.awtGuiComponents.actions.ContentObjectBrowserAction;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.guiComponents.swt.dialogs.typeselection.ISelectionDialog;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.AbstractBrowserAction;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.IIvyScriptBrowserActionProvider;
import ch.veltavan.ivy.macro.MacroUtil;
import ch.veltavan.swt.icons.IconFactory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class ContentCreationAction extends AbstractBrowserAction
{
  private static final String MACRO_REPLACEMENT_STRING = "MACRO";

  /**
   * The returned provider builds, for each shell and editor, an action with the given base path
   * and extra entry names.
   */
  public static IIvyScriptBrowserActionProvider provider(String cmsBasePath, List<String> additionalCmsEntries)
  {
    return (shell, editor) -> new ContentCreationAction(editor, shell, cmsBasePath, additionalCmsEntries);
  }

  private final ContentObjectCreationOptions options;
  private final IvyScriptEditor scriptEditor;
  private final Shell shell;
  private final String cmsBasePath;
  private final List<String> additionalCmsEntries;

  public ContentCreationAction(IvyScriptEditor editor, Shell shell, String cmsBasePath, List<String> additionalCmsEntries)
  {
    super(editor, "ch.veltavan.ivy.designer.ui.command.ivyscripteditor.content.creation");
    scriptEditor = editor;
    this.shell = shell;
    this.cmsBasePath = cmsBasePath;
    this.additionalCmsEntries = additionalCmsEntries;
    setImageDescriptor(ImageDescriptor.createFromImage((Image) IconFactory.get(shell.getDisplay()).getContentCreator(Size.SIZE_16)));
    this.options = createContentObjectCreationAction();
  }

  @Override
  public void run()
  {  
    String openUri = getCurrentUri();
    ContentManagementSystem cms = scriptEditor.getIvyProject().getContentManagementSystem();
    // The modal-dialog flag stays set while the dialog is open and is restored in finally, even
    // when the dialog throws.
    boolean oldValue = scriptEditor.isOpenModalDialog();
    scriptEditor.setOpenModalDialog(true);
    try
    {
      // An existing object is opened for browsing; otherwise the creator receives the proposed
      // URIs with their initial values.
      if (existsCmsEntry(cms, openUri))
      {
        ContentObjectBrowserAction.getContentBrowserFactory().openContentBrowser(shell, cms, openUri);
      }
      else
      {
        Map<String, String> newUris = createNewUris(openUri);
        ContentObjectBrowserAction.getContentBrowserFactory().openContentCreator(shell, cms, newUris);
      }
    }
    finally
    {
      scriptEditor.setOpenModalDialog(oldValue);
    }
  }

  @Override
  public ISelectionDialog createDialog(final IDocument document, final Shell shell)
  {
    return null;
  }

  private boolean existsCmsEntry(ContentManagementSystem cms, String openUri)
  {
    return cms.get(openUri).isPresent();
  }
  
  private Map<String,String> createNewUris(String openUri)
  {
    // A blank URI, including the "" from a failed format check, proposes no entries.
    if (StringUtils.isBlank(openUri))
    {
      return Collections.emptyMap();
    }
    if (options.newUriCreator == null)
    {
      // Example: "/Labels/Title" maps to "Title"; a URI without a slash maps to itself.
      String value = openUri.contains("/") ? StringUtils.substringAfterLast(openUri, "/") : openUri;
      return Collections.singletonMap(openUri, value);
    }
    return options.newUriCreator.apply(openUri);
  }

  private String getCurrentUri()
  {
    String uriCandidate = scriptEditor.getText();
    uriCandidate = MacroUtil.replaceMacros(uriCandidate, MACRO_REPLACEMENT_STRING);
    
    if (options.readUriModifier != null)
    {
      uriCandidate = options.readUriModifier.apply(uriCandidate);
    }
    // Example: base "/Forms" and text "/Name" give "/Forms/Name", which is kept only if it matches
    // the content-object URI format.
    return CommonFormats.CONTENTOBJECT_URI.test(uriCandidate) ? uriCandidate : "";
  }

  private ContentObjectCreationOptions createContentObjectCreationAction()
  {
    ContentObjectCreationOptions options = new ContentObjectCreationOptions();
    options.newUriCreator = this::newUriCreator;
    options.readUriModifier = this::readUriModifier;
    return options;  
  }
  
  private Map<String, String> newUriCreator(String uri)
  {
    // LinkedHashMap keeps the name entry first and the extra entries in list order; a duplicate
    // name in the list collapses into one key.
    Map<String, String> entries = new LinkedHashMap<>(additionalCmsEntries.size() + 1);
    
    String value = uri.contains("/") ? StringUtils.substringAfterLast(uri, "/") : uri;
    // Example: uri "/Labels/Title" with extras ["help"] gives "/Labels/Title/name" -> "Title" and
    // "/Labels/Title/help" -> "".
    entries.put(uri + "/" + "name", value);
    
    for (String additionalCmsEntry : additionalCmsEntries)
    {
      entries.put(uri + "/" + additionalCmsEntry, "");
    }
    return entries;
  }

  private String readUriModifier(String uri)
  {
    // The two parts are concatenated as they are; no slash is inserted between the base path and
    // the URI.
    return cmsBasePath + uri;
  }

  /**
   * createNewUris and getCurrentUri fall back to default behaviour when either function is null.
   */
  public static class ContentObjectCreationOptions
  {
    public Function<String, String> readUriModifier;
    public Function<String, Map<String, String>> newUriCreator;
  }
}
