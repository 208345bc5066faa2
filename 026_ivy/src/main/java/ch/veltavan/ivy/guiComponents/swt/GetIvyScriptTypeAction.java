package ch.veltavan.ivy.guiComponents.swt;

import ch.veltavan.ivy.guiComponents.swt.dialogs.typeselection.TypeSelectionDialog;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Shell;

/**
 * Resolves the type that a user typed, alone ("java.util.Date") or after a name ("start : Date").
 * A type the project's class repository does not know by the typed name is looked up with the
 * type selection dialog, preset to the typed name.
 */
public class GetIvyScriptTypeAction
{
  private static final String TYPE_SEPARATOR = ":";

  private final String text;
  private final IIvyProject project;
  private final Shell shell;
  private String name;
  private String typeText;
  private IIvyClass<?> type;

  public GetIvyScriptTypeAction(String text, IIvyProject project, Shell shell)
  {
    this.text = text;
    this.project = project;
    this.shell = shell;
  }

  /**
   * True if the text names a type after the name, as in "name : Type".
   */
  public static boolean containsTypeInfo(String text)
  {
    return text != null && text.contains(TYPE_SEPARATOR);
  }

  /**
   * Splits the text at the first ':' into name and type and resolves the type. Without a ':' the
   * whole text is the name and the type stays empty.
   */
  public void identifyNameAndType()
  {
    if (containsTypeInfo(text))
    {
      name = StringUtils.trim(StringUtils.substringBefore(text, TYPE_SEPARATOR));
      resolve(StringUtils.trim(StringUtils.substringAfter(text, TYPE_SEPARATOR)));
    }
    else
    {
      name = StringUtils.trim(text);
      typeText = "";
      type = null;
    }
  }

  /**
   * Resolves the whole text as a type.
   */
  public void identifyType()
  {
    resolve(StringUtils.trim(text));
  }

  private void resolve(String typeName)
  {
    typeText = StringUtils.defaultString(typeName);
    type = null;
    if (StringUtils.isBlank(typeText) || project == null)
    {
      return;
    }
    IIvyScriptClassRepository repository = IProjectDataClassManager.of(project.project())
            .getIvyScriptClassRepository().getThreadLocalClassRepository();
    type = repository.getIvyClassForName(typeText);
    if (type == null && shell != null)
    {
      // unknown by this name: the user picks the type among those whose name matches
      String selected = TypeSelectionDialog.create(shell, project).initialSearch(typeText).open();
      if (selected != null)
      {
        typeText = selected;
        type = repository.getIvyClassForName(selected);
      }
    }
  }

  /**
   * The name part of the text (after {@link #identifyNameAndType()}).
   */
  public String getName()
  {
    return name;
  }

  /**
   * The resolved type; null if the type is empty or could not be resolved.
   */
  public IIvyClass<?> getType()
  {
    return type;
  }

  /**
   * The name of the resolved type, or the typed type if it could not be resolved.
   */
  public String getTypeName()
  {
    if (type != null)
    {
      return type.getName();
    }
    return typeText;
  }

  /**
   * The qualified Java name of the resolved type, or the typed type if it could not be resolved.
   */
  public String getJavaTypeName()
  {
    if (type != null)
    {
      return type.getMetaType().getName();
    }
    return typeText;
  }
}
