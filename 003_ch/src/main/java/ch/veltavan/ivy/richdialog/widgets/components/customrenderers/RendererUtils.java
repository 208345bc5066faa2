/*
 * Holds static helpers for tree-table columns and their cells. The first helper picks, for one
 * tree node, the column patterns that match it, and reads a single setting from the best match.
 * The second looks up a renderer or editor by name as a field of the table's rich dialog panel,
 * using reflection, and wraps it when its class asks for that. The last three set or compute cell
 * icons for labels and buttons.
 */
package ch.veltavan.ivy.richdialog.widgets.components.customrenderers;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.widgets.components.ModelConfigurationProps;
import ch.veltavan.ivy.richdialog.widgets.components.ModelConfigurationProps.AnythingKey;
import ch.veltavan.ivy.richdialog.widgets.components.ModelConfigurationProps.TableTreePatternMode;
import ch.veltavan.ivy.richdialog.widgets.components.RTable;
import ch.veltavan.ivy.richdialog.widgets.components.models.ITableIconProviderModel;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.scripting.objects.Tree;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.log.Logger;

import com.solvozo.base.application.ULCAbstractButton;
import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCLabel;
import com.solvozo.base.application.ULCTable;
import com.solvozo.base.application.table.ITableCellEditor;
import com.solvozo.base.application.table.ITableCellRenderer;
import com.solvozo.base.application.table.ITableModel;
import com.solvozo.base.application.util.ULCIcon;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class RendererUtils
{

  private static final Logger LOGGER = Logger.getPackageLogger(RendererUtils.class);

  private RendererUtils()
  {
    // avoid instantiation
  }

  /**
   * Returns the pattern properties that match the tree node.
   * 
   * @param repository
   *          For resolving class names
   * @return The matching pattern properties, the last configured pattern first.
   */
  public static List<ModelConfigurationProps> computePatternPropHirarchy(ModelConfigurationProps modelConfiguration,
      IIvyScriptClassRepository repository, int column, Tree tree)
  {
    // find the entry nearest to the handle object value
    Anything patterns = modelConfiguration.getColumnModelConfigurationProps(column).getPatterns();
    // The node value is read once before the loop; INSTANCE patterns can only match when it is
    // non-null.
    final Object value = tree.getValue();
    List<ModelConfigurationProps> propsList = new ArrayList<ModelConfigurationProps>(patterns.size());
    final int size = patterns.size();
    // The loop walks backwards so later patterns come first. With patterns [A, B, C] that all
    // match, the result is [C, B, A], and computePatternEntry then uses C before B and A.
    for (int i = size - 1; i >= 0; i--)
    {
      final Anything p = patterns.get(i);
      ModelConfigurationProps patternProps = new ModelConfigurationProps(p);
      ModelConfigurationProps.TableTreePatternMode patternMode = patternProps.getPatternMode();
      String patternValue = patternProps.getPatternValue();
      // ALL mode matches every node, with no condition.
      if (TableTreePatternMode.ALL.equals(patternMode))
      {
        propsList.add(patternProps);
      }
      else if (TableTreePatternMode.INFO.equals(patternMode))
      {
        final String info = tree.getInfo();
        // INFO mode needs the node's info string to equal the pattern value exactly; a node with
        // null info never matches.
        if (info != null && info.equals(patternValue))
        {
          propsList.add(patternProps);
        }
      }
      else if (TableTreePatternMode.INSTANCE.equals(patternMode))
      {
        if (value != null)
        {
          // The pattern value is a class name resolved through the repository. A name it cannot
          // resolve gives null, and hasAssignableClassBetween then reports no match.
          final IIvyClass<?> ivyClass = repository.getIvyClassForName(patternValue);
          if (hasAssignableClassBetween(ivyClass, value))
          {
            propsList.add(patternProps);
          }
        }
      }
      else if (TableTreePatternMode.IVYSCRIPT.equals(patternMode))
      {
        LOGGER.error("not implemented");
      }
    }
    return propsList;
  }

  /**
   * Returns true only when the class resolved and the object's runtime class is that Java class or
   * a subtype of it. The object must be non-null, which the INSTANCE branch checks before calling.
   */
  private static boolean hasAssignableClassBetween(IIvyClass<?> ivyClass, Object object)
  {
    if (ivyClass != null)
    {
      if (ivyClass.getJavaClass().isAssignableFrom(object.getClass()))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Goes through the matching patterns, last configured first, and returns the field's value as a
   * string from the first pattern where it is not null. A later pattern therefore overrides an
   * earlier one for that field. Returns null when no matching pattern sets the field.
   */
  public static String computePatternEntry(ModelConfigurationProps modelConfiguration,
      IIvyScriptClassRepository repository, int column, Tree tree, AnythingKey field)
  {
    List<ModelConfigurationProps> hirarchy = computePatternPropHirarchy(modelConfiguration, repository, column, tree);
    for (ModelConfigurationProps props : hirarchy)
    {
         Anything value = props.getSafeAnythingValue(field);
         if (!value.isNull())
         {
           return value.asString(null);
         }
    }
    return null;
  }

  /**
   * Sets up the renderer for tableTree.
   */
  public static ITableCellRenderer getTableCellRenderer(RTable table, String cellRendererName, int columnIndex,
          IIvyProject project, ModelConfigurationProps modelConfiguration, int rowCount, int columnCount)
  {
    // The arguments are validated before any reflective lookup on the panel takes place.
    assertParameters(table, cellRendererName, columnIndex, project, modelConfiguration, rowCount, columnCount);
    Object object = getPanelMember(table, cellRendererName);
    if (object instanceof ITableCellRenderer) {
        // The panel object is returned unchanged unless its class carries WrapCellComponent and it
        // is not an IIvyStyleableCellRenderer. Only in that case is it wrapped, together with the
        // column, project, configuration and counts.
        if ((object instanceof IIvyStyleableCellRenderer)
                || !object.getClass().isAnnotationPresent(WrapCellComponent.class)) {
            return (ITableCellRenderer) object;
        }
        return new RTableRendererWrapper((ITableCellRenderer) object, columnIndex, project,
                modelConfiguration, rowCount, columnCount);
    } else
    {
      // A missing field fails earlier, inside getPanelMember. This branch covers a field that
      // exists but holds something other than a renderer.
      throw new IllegalArgumentException("The cellRendererName (" + cellRendererName
              + ") must reference a ITableCellRenderer but was " + object);
    }
  }

  /**
   * Sets up the editor for tableTree.
   */
  public static ITableCellEditor getTableCellEditor(RTable table, String cellEditorName, int columnIndex,
          IIvyProject project, ModelConfigurationProps modelConfiguration, int rowCount, int columnCount)
  {
    assertParameters(table, cellEditorName, columnIndex, project, modelConfiguration, rowCount, columnCount);
    Object object = getPanelMember(table, cellEditorName);
    if (object instanceof ITableCellEditor) {
        if ((object instanceof IIvyStyleableCellEditor)
                || !object.getClass().isAnnotationPresent(WrapCellComponent.class)) {
            return (ITableCellEditor) object;
        }
        // Wrapping follows the same rule as for renderers: annotated editors that are not
        // IIvyStyleableCellEditor are wrapped, and all others are returned as they are.
        return new RTableEditorWrapper((ITableCellEditor) object, columnIndex, project,
                modelConfiguration, rowCount, columnCount);
    } else
    {
      throw new IllegalArgumentException("The cellEditorName must reference a ITableCellEditor but was "
          + object);
    }
  }

  /**
   * Returns a member of the panel.
   * 
   * @return The instance of the member.
   */
  private static Object getPanelMember(RTable table, String memberName)
  {
    if (table == null)
    {
      throw new IllegalArgumentException("Parameter table must not be null");
    }
    if (memberName == null || memberName.trim().length() <= 0)
    {
      throw new IllegalArgumentException("Parameter memberName must not be null or empty");
    }
    Object object = null;
    IRichDialogPanel panel = null;
    try
    {
      IPanelComponentAPI panelComponentAPI = table.getPanelComponentAPI();
      panel = panelComponentAPI.getPanel();
      // getDeclaredField looks only at the panel's own class and not at its superclasses. A member
      // inherited from a superclass therefore raises NoSuchFieldException, which the catch below
      // wraps. setAccessible allows private widget fields to be read.
      Field field = panel.getClass().getDeclaredField(memberName);
      field.setAccessible(true);
      object = field.get(panel);
      // A field that exists but is null is rejected here, and the catch below rewraps that error
      // as well.
      if (object == null)
      {
        throw new IllegalStateException("The widget " + field.getName() + " must be initialized but is null.");
      }
      // Stylable widgets have setupStyle called each time they are looked up through this method.
      if (object instanceof IStylableWidget) {
          ((IStylableWidget)object).setupStyle();
      }      
    }
    catch (Exception ex)
    {
      // Every failure ends as a RuntimeException that names the member, and the panel too when it
      // was reached. If the failure happened before the panel was obtained, the text reads "null".
      throw new RuntimeException("Could not load the panel member " + memberName + " in the panel "
          + ((panel != null) ? panel.getName() : "null"), ex);
    }
    return object;
  }

  /**
   * Asserts the parameters for getTableCellEditor, getTableCellRenderer
   */
  private static void assertParameters(RTable table, String cellRendererName, int columnIndex, IIvyProject project,
          ModelConfigurationProps modelConfiguration, int rowCount, int columnCount) {
    if (table == null) {
      throw new IllegalArgumentException("Parameter table must not be null");
    }
    if (cellRendererName == null || cellRendererName.trim().length() <= 0) {
      throw new IllegalArgumentException("Parameter cellRendererName must not be null or empty");
    }
    if (columnIndex < 0 && columnIndex >= table.getColumnModel().getColumnCount()) {
      throw new IllegalArgumentException("Parameter columnIndex is out of range [0.." + table.getColumnModel().getColumnCount()
          + ") but was " + columnIndex + ".");
    }
    if (project == null) {
      throw new IllegalArgumentException("Parameter project must not be null");
    }
    if (modelConfiguration == null) {
      throw new IllegalArgumentException("Parameter modelConfiguration must not be null");
    }
    if (rowCount < 0) {
      throw new IllegalArgumentException("Parameter rowCount must not be negative");
    }
    if (columnCount < 0) {
      throw new IllegalArgumentException("Parameter columnCount must not be negative");
    }

  }

  /**
   * Applies an icon to the passed component.
   * 
   * @param ulcComponent
   *          the ulcComponent on which the icon is applied.
   * @param icon
   *          the icon that must be applied.
   */
  protected static void applyIcon(ULCComponent ulcComponent, ULCIcon icon)
  {
    // Only labels and buttons take the icon; any other component is ignored without error. A null
    // icon is passed on to setIcon unchanged.
    assert ulcComponent != null : "Parameter ulcComponent must not be null.";
    if (ulcComponent instanceof ULCLabel)
    {
      ((ULCLabel) ulcComponent).setIcon(icon);
    }
    else if (ulcComponent instanceof ULCAbstractButton)
    {
      ((ULCAbstractButton) ulcComponent).setIcon(icon);
    }
  }

  protected static ULCIcon computeIcon(ULCComponent ulcComponent, ULCTable table, int realColumn, int realRow)
  {
    assert ulcComponent != null : "Parameter ulcComponent must not be null.";
    assert table != null : "Parameter table must not be null.";
    assert realRow >= 0 : "Parameter realRow must not be greater or equals to 0.";

    // An icon can only come from a table model that implements ITableIconProviderModel; any other
    // model yields null. Note that getIconAt takes the row first, while this method takes the
    // column first.
    ITableModel sourceModel = table.getModel();
    if (sourceModel instanceof ITableIconProviderModel)
    {

      ITableIconProviderModel iconProviderModel = (ITableIconProviderModel) sourceModel;
      ULCIcon iconAt = iconProviderModel.getIconAt(realRow, realColumn);
      if (iconAt != null)
      {
        return iconAt;
      }
    }
    return null;
  }

  protected static boolean supportsIcons(ULCComponent component)
  {
    // These are the same two component types that applyIcon can set an icon on.
    if (component instanceof ULCLabel || component instanceof ULCAbstractButton)
    {
      return true;
    }
    return false;
  }

}
