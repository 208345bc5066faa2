/*
 * Applies per-cell style overrides to the renderer components of tables, table-trees and trees,
 * and later undoes them. applySpecificCellStyle finds the source component's model and the style
 * name for the cell. applySpecificNamedStyle then loads that style's configuration and evaluates
 * its color, font and alignment entries as script macros, in a context holding the cell's value,
 * entry, record, node and position, and sets the results on the renderer. Each replaced value is
 * saved in a field so resetSpecificCellOverride can put it back; only one set of saved values
 * exists, so a reset belongs between applies on the same renderer. Problems are reported through
 * ExceptionHelper or logged rather than thrown to the caller.
 */
package ch.veltavan.ivy.richdialog.widgets.components.renderers.internal;

import ch.veltavan.awtExt.ColorUtil;
import ch.veltavan.ivy.richdialog.widgets.WidgetRenderingException;
import ch.veltavan.ivy.richdialog.widgets.components.ExceptionHelper;
import ch.veltavan.ivy.richdialog.widgets.components.ModelConfigurationProps;
import ch.veltavan.ivy.richdialog.widgets.components.RTableCell;
import ch.veltavan.ivy.richdialog.widgets.components.RTableTree;
import ch.veltavan.ivy.richdialog.widgets.components.RTree;
import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.RendererUtils;
import ch.veltavan.ivy.richdialog.widgets.components.models.IvyAbstractTableModel;
import ch.veltavan.ivy.richdialog.widgets.components.models.ListTableModel;
import ch.veltavan.ivy.richdialog.widgets.components.models.RecordsetTableModel;
import ch.veltavan.ivy.richdialog.widgets.components.models.TreeNodeHandle;
import ch.veltavan.ivy.richdialog.widgets.components.models.TreeTableTreeModel;
import ch.veltavan.ivy.richdialog.widgets.components.models.TreeTreeModel;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.StyleConfigurationProvider;
import ch.veltavan.ivy.richdialog.widgets.style.StyleUtils;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RTableCellConfiguration;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableAlreadyDeclaredException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.scripting.objects.Tree;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.log.Logger;
import ch.veltavan.util.NestedProperties;

import com.solvozo.base.application.ULCAbstractButton;
import com.solvozo.base.application.ULCButton;
import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCLabel;
import com.solvozo.base.application.ULCTable;
import com.solvozo.base.application.table.ITableModel;
import com.solvozo.base.application.tabletree.ITableTreeModel;
import com.solvozo.base.application.tree.ITreeModel;
import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Font;

import java.util.Hashtable;
import java.util.Map;

public class TableCellRendererImpl {
  private static final String ASSERT_NODE_MSG = "The node object must be a TreeNodeHandle"; //$NON-NLS-1$

  private static final String TABLE_CELL_RENDERING_ERROR = "Table cell rendering error"; //$NON-NLS-1$
  private static final String RENDERING_EXCEPTION_MSG = "Could not apply specific cell style [%s]"; //$NON-NLS-1$
  /**
   * Script variable names under which the cell's value, list or tree entry, tree node and
   * recordset record are exposed to style macros.
   */
  private static final String VALUE = IvyScriptProcessVariables.VALUE.getVariableName();
  private static final String ENTRY = IvyScriptProcessVariables.ENTRY.getVariableName();
  private static final String NODE = IvyScriptProcessVariables.NODE.getVariableName();
  private static final String RECORD = IvyScriptProcessVariables.RECORD.getVariableName();
  
  private static final Logger LOGGER = Logger.getPackageLogger(TableCellRendererImpl.class);
  /**
   * Style configurations keyed by style name; filled on first use and never evicted, so a changed
   * configuration for a known name is not reloaded by this instance.
   */
  private Map<String, IStyleConfiguration> fStyleConfigurationCache;
  /**
   * Parsed macro instructions keyed by the full macro text including its delimiters, so each
   * distinct macro is parsed once per instance.
   */
  private Map<String, IIvyScriptInstruction> fMacroInstructionCache;
  /**
   * Values replaced by the last apply; null means nothing to restore. Any apply that changes one
   * of these overwrites it, so without a reset in between, the styled value of the previous cell
   * would be recorded as the original.
   */
  private Color fSpecificCellStyleOriginalForeground = null;
  private Color fSpecificCellStyleOriginalBackground = null;
  private Font fSpecificCellStyleOriginalFont = null;
  /**
   * -1 marks "no alignment saved", which is why convertToAlignement and convertToVAlignement use
   * -1 for "do not change".
   */
  private int fSpecificCellStyleOriginalHorizontalAlignment = -1;
  private int fSpecificCellStyleOriginalVerticalAlignment = -1;
  /**
   * Parent context declaring the position, record and node variables; built lazily on the first
   * styled cell with that call's class repository and reused for every later cell.
   */
  private IIvyScriptContext fStandardContext;
  
  /**
   * Default Constructor
   */
  public TableCellRendererImpl() {
    super();
    fStyleConfigurationCache = new Hashtable<>();
    fMacroInstructionCache = new Hashtable<>();
  }
  
  /**
   * Applies a specific cell Style
   * @param sourceComponent the table or tree where the renderer will be used
   * @param rendererComponent the renderer component
   * @param modelConfiguration the modelConfiguration 
   * @param columnIndex the index of the column
   * @param realRow the row
   * @param node the Node
   * @param isSelected is selected
   */
  
  public void applySpecificCellStyle(ULCComponent sourceComponent, ULCComponent rendererComponent,
          ModelConfigurationProps modelConfiguration, IIvyScriptEngine engine, int columnCount, int rowCount,
          int columnIndex, int realRow, Object node, boolean isSelected)
  {
    // Dereferenced before any null check, so engine must be non-null even when modelConfiguration
    // is null.
    IIvyScriptClassRepository repository = engine.getClassRepository().getThreadLocalClassRepository();
    // Without a model configuration no style can be resolved and the renderer is left unchanged.
    if (modelConfiguration != null) {
      String cellStyleName = null;
      Object tableOrTreeModel = null;
      // Only these three component types yield a model; for any other source the model stays null,
      // no style name is found, and applySpecificNamedStyle changes nothing.
      if (sourceComponent instanceof ULCTable) {
        ULCTable table = (ULCTable)sourceComponent;
        tableOrTreeModel = table.getModel();
      }
      else if (sourceComponent instanceof RTableTree) {
        RTableTree tableTree = (RTableTree)sourceComponent;
        tableOrTreeModel = tableTree.getModel();
      }
      else if (sourceComponent instanceof RTree) {
        RTree tree = (RTree)sourceComponent;
        tableOrTreeModel = tree.getModel();
      }

      assert tableOrTreeModel != null : "model must not be null"; //$NON-NLS-1$

      // Plain tables take a fixed style name per column, while both tree model types compute it
      // per node from the column's pattern entries, so different nodes in one column can get
      // different styles.
      if (tableOrTreeModel instanceof ITableModel) {
        cellStyleName = modelConfiguration.getColumnModelConfigurationProps(columnIndex).getStyleConfiguration();
      }
      else if (tableOrTreeModel instanceof TreeTableTreeModel) {
        Tree tree = ((TreeTableTreeModel)tableOrTreeModel).getTreeForTreeNodeHandle(node);
        cellStyleName =
                RendererUtils.computePatternEntry(modelConfiguration, repository, columnIndex, tree,
                        ModelConfigurationProps.AnythingKey.COLUMN_STYLE);
      }
      else if (tableOrTreeModel instanceof TreeTreeModel) {
        Tree tree = ((TreeTreeModel)tableOrTreeModel).getTreeForTreeNodeHandle(node);
        cellStyleName =
                RendererUtils.computePatternEntry(modelConfiguration, repository, columnIndex, tree,
                        ModelConfigurationProps.AnythingKey.COLUMN_STYLE);
      }
      // Called even when cellStyleName is null; the callee treats a null or blank name as "no
      // style".
      applySpecificNamedStyle(rendererComponent, engine, tableOrTreeModel, columnCount, rowCount, columnIndex, realRow, node, isSelected,
          repository, cellStyleName);
    }
  }
  
  /**
   * Applies one named style to the renderer, recording each replaced value for
   * resetSpecificCellOverride. Only configurations of type RTableCellConfiguration are applied;
   * any other type is ignored.
   */
  private void applySpecificNamedStyle(ULCComponent rendererComponent, IIvyScriptEngine engine, Object tableOrTreeModel, int columnCount, int rowCount, int columnIndex, int row, Object node, boolean isSelected, IIvyScriptClassRepository repository, String styleName) {
    try {
      // A blank name such as "  " is treated like null, so nothing is looked up or changed.
      if (styleName != null && (styleName.trim().length() > 0)) {
        
        // Now we can apply the color configuration properties.
        IStyleConfiguration config = fStyleConfigurationCache.get(styleName);
        if (config == null) {
          config = StyleConfigurationProvider.getStyleConfiguration(RTableCell.class,
                  styleName);
          fStyleConfigurationCache.put(styleName, config);
        }
        // Variables shared by all cells are declared once on the parent context, so per-cell work
        // is only setting values.
        if (config instanceof RTableCellConfiguration) {
          RTableCellConfiguration cellConfig = (RTableCellConfiguration)config;
          if (fStandardContext == null) {
            fStandardContext = IvyScriptContextFactory.createIvyScriptContext();
            fStandardContext.declareVariable("row", repository.getNumberClass());
            fStandardContext.declareVariable("column", repository.getNumberClass());
            fStandardContext.declareVariable("rowCount", repository.getNumberClass());
            fStandardContext.declareVariable("columnCount", repository.getNumberClass());
            fStandardContext.declareVariable(RECORD, repository.getRecordClass());
            fStandardContext.declareVariable(NODE, repository.getTreeClass());
          }
          // Each extractor returns null when the model type or row does not supply that kind of
          // data, for example record is null for anything but a RecordsetTableModel.
          Object rawValue = extractRawValueFromModel(tableOrTreeModel, repository, row, columnIndex, node);
          Object treeNode = extractTreeNodeFromModel(tableOrTreeModel, node);
          Object entry = extractEntryFromModel(tableOrTreeModel, row, node);
          Object record = extractRecordFromModel(tableOrTreeModel, row);
          // A fresh child context per cell lets VALUE and ENTRY be declared again with the class
          // of this cell's actual value, which may differ from cell to cell; declaring them on the
          // shared parent a second time would fail.
          IIvyScriptContext context = IvyScriptContextFactory.createIvyScriptContext(fStandardContext);
          context.declareVariable(VALUE, repository.getIvyClassOf(rawValue));
          context.declareVariable(ENTRY, repository.getIvyClassOf(entry));
          context.setObject(VALUE, rawValue);
          context.setObject(ENTRY, entry);
          context.setObject(NODE, treeNode);
          context.setObject(RECORD, record);
          context.setObject("row", row);
          context.setObject("column", columnIndex);
          context.setObject("rowCount", rowCount);
          context.setObject("columnCount", columnCount);

          // Foreground and background are only changed for unselected cells; font and alignment
          // below apply to selected cells as well.
          if (!isSelected) {
            String colorString = cellConfig.getColor();
            if (colorString != null) {
              Color color = convertToColor(rendererComponent, executeSilent(rendererComponent, colorString, context, engine));
              if (color != null) {
                // The original is saved only when a color was actually produced, so reset leaves
                // components alone when the macro yields null or an unusable value.
                fSpecificCellStyleOriginalForeground = rendererComponent.getForeground();
                rendererComponent.setForeground(color);
              }
            }
            String bgColorString = cellConfig.getBgColor();
            if (bgColorString != null) {
              Color bgColor = convertToColor(rendererComponent,executeSilent(rendererComponent, bgColorString, context, engine));
              if (bgColor != null) {
                fSpecificCellStyleOriginalBackground = rendererComponent.getBackground();
                rendererComponent.setBackground(bgColor);
                // Opacity is turned on so the background is painted, and it is not saved or
                // restored by resetSpecificCellOverride.
                rendererComponent.setOpaque(true);
              }
            }
          }
          
          // Style and size are evaluated only when a font family entry exists; a style with just a
          // size and no family leaves the font untouched.
          String fontString = cellConfig.getFontFamily();
          if (fontString != null) {
            Font font = convertToFont(rendererComponent, executeSilent(rendererComponent, fontString, context, engine),
                                      executeSilent(rendererComponent, cellConfig.getFontStyle(), context, engine),
                                      executeSilent(rendererComponent, cellConfig.getFontSize(), context, engine));
            if (font != null) {
              fSpecificCellStyleOriginalFont = rendererComponent.getFont();
              rendererComponent.setFont(font);
            }
          }
          
          // Alignment is only applied to labels and to button types; other renderer components
          // ignore the align entries.
          if (rendererComponent instanceof ULCLabel) {
            int alignement = convertToAlignement(executeSilent(rendererComponent, cellConfig.getAlign(), context, engine));
            if (alignement >= 0) {
              fSpecificCellStyleOriginalHorizontalAlignment = ((ULCLabel)rendererComponent).getHorizontalAlignment();
              ((ULCLabel)rendererComponent).setHorizontalAlignment(alignement);
            }
            int vAlignement = convertToVAlignement(executeSilent(rendererComponent, cellConfig.getVAlign(), context, engine));
            if (vAlignement >= 0) {
              fSpecificCellStyleOriginalVerticalAlignment = ((ULCLabel)rendererComponent).getVerticalAlignment();
              ((ULCLabel)rendererComponent).setVerticalAlignment(vAlignement);
            }
          }
          else if (rendererComponent instanceof ULCAbstractButton) {
            int alignement = convertToAlignement(executeSilent(rendererComponent, cellConfig.getAlign(), context, engine));
            if (alignement >= 0) {
              fSpecificCellStyleOriginalHorizontalAlignment = ((ULCAbstractButton)rendererComponent).getHorizontalAlignment();
              ((ULCAbstractButton)rendererComponent).setHorizontalAlignment(alignement);
            }
            // Plain ULCButton instances receive only horizontal alignment; other ULCAbstractButton
            // subclasses also get vertical alignment.
            if (!(rendererComponent instanceof ULCButton)) {
              int vAlignement = convertToVAlignement(executeSilent(rendererComponent, cellConfig.getVAlign(), context, engine));
              if (vAlignement >= 0) {
                fSpecificCellStyleOriginalVerticalAlignment = ((ULCAbstractButton)rendererComponent).getVerticalAlignment();
                ((ULCAbstractButton)rendererComponent).setVerticalAlignment(vAlignement);
              }
            }
          }
        }
      }
    } catch (IllegalArgumentException ex) {
      // Every failure, whether from script parsing, variable declaration or anything else, is
      // wrapped with the style name and handed to ExceptionHelper so rendering continues. Changes
      // made before the failure stay applied, and their originals are already saved for reset.
      WidgetRenderingException exception = new WidgetRenderingException(String.format(RENDERING_EXCEPTION_MSG, styleName), ex);
      ExceptionHelper.handleException(rendererComponent, TABLE_CELL_RENDERING_ERROR, exception);
    } catch (IvyScriptVariableAlreadyDeclaredException ex) {
      WidgetRenderingException exception = new WidgetRenderingException(String.format(RENDERING_EXCEPTION_MSG,styleName), ex);
      ExceptionHelper.handleException(rendererComponent, TABLE_CELL_RENDERING_ERROR, exception);
    } catch (IvyScriptException ex) {
      WidgetRenderingException exception = new WidgetRenderingException(String.format(RENDERING_EXCEPTION_MSG,styleName), ex);
      ExceptionHelper.handleException(rendererComponent, TABLE_CELL_RENDERING_ERROR, exception);
    } catch (Exception ex) {
      WidgetRenderingException exception = new WidgetRenderingException(String.format(RENDERING_EXCEPTION_MSG,styleName), ex);
      ExceptionHelper.handleException(rendererComponent, TABLE_CELL_RENDERING_ERROR, exception);
    }
  }

  /**
   * Returns the recordset row for RecordsetTableModel only; rows at or beyond the row count, or a
   * missing recordset, give null.
   */
  private Object extractRecordFromModel(Object tableOrTreeModel, int row) {
    Object record = null;
    if (tableOrTreeModel instanceof RecordsetTableModel) {
      RecordsetTableModel recordsetTableModel = (RecordsetTableModel)tableOrTreeModel;
      if (row < recordsetTableModel.getRowCount()) {
        Recordset recordset = recordsetTableModel.getRecordset();
        if (recordset != null) {
          record = recordset.getAt(row);
        }
      }
    }
    return record;
  }

  /**
   * For list tables the entry is the list element at the row, checked against the row count; for
   * both tree model types it is the value held by the node's tree.
   */
  private Object extractEntryFromModel(Object tableOrTreeModel, int row, Object node) {
    Object entry = null;
    if (tableOrTreeModel instanceof ListTableModel) {
      ListTableModel listTableModel = (ListTableModel)tableOrTreeModel;
      if (row < listTableModel.getRowCount()) {
        List<?> list = listTableModel.getList();
        if (list != null) {
          entry = list.get(row);
        }
      }
    }
    else if (tableOrTreeModel instanceof TreeTableTreeModel) {
      TreeTableTreeModel treeTableTreeModel = (TreeTableTreeModel)tableOrTreeModel;
      // The assertion only runs with assertions enabled; otherwise a non-handle node goes straight
      // to getTreeForTreeNodeHandle.
      assert node instanceof TreeNodeHandle : ASSERT_NODE_MSG;
      Tree tree = treeTableTreeModel.getTreeForTreeNodeHandle(node);
      entry = tree.getValue();
    }
    else if (tableOrTreeModel instanceof TreeTreeModel) {
      TreeTreeModel treeTreeModel = (TreeTreeModel)tableOrTreeModel;
      assert node instanceof TreeNodeHandle : ASSERT_NODE_MSG;
      Tree tree = treeTreeModel.getTreeForTreeNodeHandle(node);
      entry = tree.getValue();
    }
    return entry;
  }
  
  /**
   * Gives the Tree behind a node handle for both tree model types and null for tables, which is
   * what NODE holds in the script context.
   */
  private Object extractTreeNodeFromModel(Object tableOrTreeModel, Object node) {
    Object treeNode = null;
    if (tableOrTreeModel instanceof TreeTableTreeModel) {
      TreeTableTreeModel treeTableTreeModel = (TreeTableTreeModel)tableOrTreeModel;
      assert node instanceof TreeNodeHandle : ASSERT_NODE_MSG;
      treeNode = treeTableTreeModel.getTreeForTreeNodeHandle(node);
    }
    else if (tableOrTreeModel instanceof TreeTreeModel) {
      TreeTreeModel treeTreeModel = (TreeTreeModel)tableOrTreeModel;
      assert node instanceof TreeNodeHandle : ASSERT_NODE_MSG;
      treeNode = treeTreeModel.getTreeForTreeNodeHandle(node);
    }
    return treeNode;
  }

  /**
   * Restores every value saved by the last applySpecificNamedStyle and clears the saved state, so
   * a second call without an apply in between changes nothing.
   */
  public void resetSpecificCellOverride(ULCComponent rendererComponent) {
    if (fSpecificCellStyleOriginalForeground != null) {
      rendererComponent.setForeground(fSpecificCellStyleOriginalForeground);
      fSpecificCellStyleOriginalForeground = null;
    }
    if (fSpecificCellStyleOriginalBackground != null) {
      rendererComponent.setBackground(fSpecificCellStyleOriginalBackground);
      fSpecificCellStyleOriginalBackground = null;
    }
    if (fSpecificCellStyleOriginalFont != null) {
      rendererComponent.setFont(fSpecificCellStyleOriginalFont);
      fSpecificCellStyleOriginalFont = null;
    }
    
    // Alignments are restored only for the same component kinds that received them; saved
    // alignments for other component types stay stored.
    if (rendererComponent instanceof ULCLabel) {
      if (fSpecificCellStyleOriginalHorizontalAlignment != -1) {
        ((ULCLabel)rendererComponent).setHorizontalAlignment(fSpecificCellStyleOriginalHorizontalAlignment);
        fSpecificCellStyleOriginalHorizontalAlignment = -1;
      }
      if (fSpecificCellStyleOriginalVerticalAlignment != -1) {
        ((ULCLabel)rendererComponent).setVerticalAlignment(fSpecificCellStyleOriginalVerticalAlignment);
        fSpecificCellStyleOriginalVerticalAlignment = -1;
      }
    }
    else if (rendererComponent instanceof ULCAbstractButton) {
      if (fSpecificCellStyleOriginalHorizontalAlignment != -1) {
        ((ULCAbstractButton)rendererComponent).setHorizontalAlignment(fSpecificCellStyleOriginalHorizontalAlignment);
        fSpecificCellStyleOriginalHorizontalAlignment = -1;        
      }
      if (fSpecificCellStyleOriginalVerticalAlignment != -1) {
        ((ULCAbstractButton)rendererComponent).setVerticalAlignment(fSpecificCellStyleOriginalVerticalAlignment);
        fSpecificCellStyleOriginalVerticalAlignment = -1;        
      }
    }
  }
  
  /**
   * Gets the cell value that VALUE is bound to. Ivy models give their raw value through the class
   * repository; other models give their display value. Table rows at or past the row count give
   * null.
   */
  private Object extractRawValueFromModel(Object tableOrTreeModel, IIvyScriptClassRepository repository, int realRow, int columnIndex, Object node)
  {
    Object rawValue = null;
    // The ITableModel test comes first, so a model implementing it is always treated as a table,
    // whatever else it implements.
    if (tableOrTreeModel instanceof ITableModel) {
      ITableModel tableModel = (ITableModel)tableOrTreeModel;
      if (realRow < tableModel.getRowCount()) {
        if (tableOrTreeModel instanceof IvyAbstractTableModel) {
          rawValue = (((IvyAbstractTableModel)tableModel).getRawValueAt(realRow, columnIndex, repository));
        }
        else {
          rawValue = ((ITableModel)tableOrTreeModel).getValueAt(realRow, columnIndex);
        }
      }
    }
    else if (tableOrTreeModel instanceof ITableTreeModel) {
      // TreeTableTreeModel needs a TreeNodeHandle to find the tree; with assertions off, a
      // different node object leaves the value null.
      if (tableOrTreeModel instanceof TreeTableTreeModel) {
        if (node instanceof TreeNodeHandle) {
          rawValue =
                  ((TreeTableTreeModel)tableOrTreeModel)
                          .getRawValueAt(((TreeTableTreeModel)tableOrTreeModel).getTreeForTreeNodeHandle(node),
                                  columnIndex, repository);
        }
        else {
          assert false : "node must be a TreeNodeHandle";
        }
      }
      else {
        // Other table-tree models are asked directly with the node object and column.
        rawValue = ((ITableTreeModel)tableOrTreeModel).getValueAt(node, columnIndex);
      }
    }
    else if (tableOrTreeModel instanceof ITreeModel) {
      if (tableOrTreeModel instanceof TreeTreeModel) {
        if (node instanceof TreeNodeHandle) {
          rawValue =
                  ((TreeTreeModel)tableOrTreeModel)
                          .getRawValueAt(((TreeTreeModel)tableOrTreeModel).getTreeForTreeNodeHandle(node),
                                  columnIndex, repository);
        }
        else {
          assert false : "node must be a TreeNodeHandle";
        }
      }
      else {
        // For tree models other than TreeTreeModel the node must be a TreeNodeHandle, or the cast
        // throws; the value is its string form.
        rawValue = ((TreeNodeHandle)node).toString();
      }
    }
    return rawValue;
  }

  /**
   * Maps the evaluated valign entry: "TOP" gives 1, "CENTER" 0, "BOTTOM" 3. Null returns -1
   * silently; anything else, including other case, such as "top", is logged and returns -1.
   */
  private int convertToVAlignement(Object object) {
    if (object == null) {
      return -1;
    }
    if (object instanceof String) {
      String alignement = (String)object;
      if ("TOP".equals(alignement)) {
        return 1;
      }
      else if ("CENTER".equals(alignement)) {
        return 0;      
      }
      else if ("BOTTOM".equals(alignement)) {
        return 3;            
      }
    }
    LOGGER.warn("Could not apply table cell style vertical alignement {0}", new Object[]{object});
    return -1;
  }
  
  /**
   * Maps the evaluated align entry: "LEFT" gives 2, "CENTER" 0, "RIGHT" 4, "LEADING" 10,
   * "TRAILING" 11. Null returns -1 without a warning; unknown text or non-strings are logged and
   * return -1.
   */
  private int convertToAlignement(Object object) {
    if (object == null) {
      return -1;
    }
    if (object instanceof String) {
      String alignement = (String)object;
      if ("LEFT".equals(alignement)) {
        return 2;
      }
      else if ("CENTER".equals(alignement)) {
        return 0;      
      }
      else if ("RIGHT".equals(alignement)) {
        return 4;
      }
      else if ("LEADING".equals(alignement)) {
        return 10;      
      }
      else if ("TRAILING".equals(alignement)) {
        return 11;            
      }
    }
    LOGGER.warn("Could not apply table cell style horizontal alignement {0}", new Object[]{object});
    return -1;
  }

  /**
   * Builds a font starting from the renderer's current one and replacing only the parts the style
   * supplies. Example: current font ("Serif", plain 0, 12), style "BOLD", size "14" gives
   * ("Serif", 1, 14) with the original transform.
   */
  private Font convertToFont(ULCComponent rendererComponent, Object family, Object style, Object size)
  {
    // All three null means the style defines nothing, so the caller keeps the current font.
    if (family == null && style == null && size == null) {
      return null;
    }
    else {
      Font originalFont = rendererComponent.getFont();
      if (originalFont == null) {
        // Fallback when the renderer has no font yet, giving a plain 11-point base.
        originalFont = new Font("Default", 0, 11);
      }
      String originalFamily = originalFont.getName();
      int originalStyle = originalFont.getStyle();
      int originalSize = originalFont.getSize();
      
      String newFamily = originalFamily;
      int newStyle = originalStyle;
      int newSize = originalSize;
      
      if (family instanceof String) {
        newFamily = (String)family;
      }
      // "BOLD" sets 1, "PLAIN" 0, "ITALIC" 2; an unknown text is logged and the current style
      // kept. A style that is not a string is ignored.
      if (style instanceof String) {
        if ("BOLD".equals(style)) {
          newStyle = 1;
        }
        else if ("PLAIN".equals(style)) {
          newStyle = 0;
        }
        else if ("ITALIC".equals(style)) {
          newStyle = 2;
        }
        else {
          LOGGER.warn("Could not apply table cell font style {0}", new Object[]{style});
        }
      }
      if (size instanceof Integer) {
        newSize = (Integer)size;
      }
      else if (size instanceof String && !"".equals(size)) {
        try {
          newSize = Integer.parseInt((String)size);
        }
        catch (NumberFormatException ex) {
          WidgetRenderingException exception = new WidgetRenderingException("Could not apply table cell font size, size must be a number, not '"+size+"'", ex);
          ExceptionHelper.handleException(rendererComponent, TABLE_CELL_RENDERING_ERROR, exception);        
        }
      }
      else if (size != null) {
        WidgetRenderingException exception = new WidgetRenderingException("Could not apply table cell font size, size must be a number, not '"+size+"'", null);
        ExceptionHelper.handleException(rendererComponent, TABLE_CELL_RENDERING_ERROR, exception);
      }
      // The affine transform of the base font is carried over so only family, style and size
      // differ.
      return new Font(newFamily, newStyle, newSize, originalFont.getAffineTransform());
    }
  }
  
  /**
   * Turns an evaluated color entry into a ULC color. Null or a value whose string form is empty
   * yields null, which the caller treats as "leave unchanged".
   */
  private Color convertToColor(ULCComponent rendererComponent, Object colorDesc) {
    if (colorDesc == null) {
      return null;
    }
    if ("".equals(colorDesc.toString())) {
      return null;
    }
    else if (colorDesc instanceof String) {
      // Only the red, green and blue parts are copied; any alpha in the parsed color is dropped.
      java.awt.Color color = ColorUtil.colorCodeToColor((String)colorDesc);
      if (color != null) {
        return new Color(color.getRed(), color.getGreen(), color.getBlue());
      }
      else {
        // When the text is not a color code, it is read as nested properties for StyleUtils before
        // giving up.
        Color returnColor = StyleUtils.getColorProperty(new NestedProperties((String)colorDesc));
        if (returnColor != null) {
          return returnColor;
        }
        // After reporting, control falls through to the warning below, so an unusable string is
        // both reported and logged. Non-string values skip straight to the warning.
        WidgetRenderingException exception = new WidgetRenderingException("Can not create a color out of " + colorDesc + " (must be something like #RRGGBB)", null);
        ExceptionHelper.handleException(rendererComponent, TABLE_CELL_RENDERING_ERROR, exception);
      }
    }
    LOGGER.warn("Could not apply table cell style color {0}", new Object[]{colorDesc});
    return null;
  }
  
  /**
   * Evaluates a style entry: text wrapped as "<%=...%>" runs as a script in the given context,
   * anything else is returned as the literal text. A null entry returns null.
   */
  private Object executeSilent(ULCComponent rendererComponent, String macro, IIvyScriptContext context, IIvyScriptEngine engine) {
    assert context != null : "Parameter context must not be null"; //$NON-NLS-1$
    assert engine != null : "Parameter engine must not be null"; //$NON-NLS-1$
    IIvyScriptInstruction instruction;
    
    if (macro == null) {
      return null;
    }
    // The length check needs at least one character between the delimiters; "<%=%>" has length 5
    // and is returned as literal text.
    if (macro.length() > 5 && macro.startsWith("<%=") && macro.endsWith("%>")) {
      try {
        instruction = fMacroInstructionCache.get(macro);
        if (instruction == null) {
          // For "<%=row%>" this strips the 3-character opener and 2-character closer, parsing just
          // "row".
          String realMacro = macro.substring(3, macro.length() - 2);
          instruction = engine.parse(realMacro);
          // The parsed instruction is cached before its first run, so if execution fails the same
          // instruction is reused on later cells.
          fMacroInstructionCache.put(macro, instruction);
          return engine.execute(instruction, context);
        }
        else {
          return engine.execute(instruction, context);
        }
      }
      catch (Exception ex) {
        WidgetRenderingException exception = new WidgetRenderingException("Could not apply TableCell Style "+macro, ex);
        ExceptionHelper.handleException(rendererComponent, TABLE_CELL_RENDERING_ERROR, exception);        
      }
    }
    else {
      // Literal entries such as "LEFT" or a plain color code are passed through unchanged to the
      // converters.
      return macro;
    }
    // Reached only after a failed parse or run, which was already reported, so the caller sees
    // null and applies nothing for that entry.
    return null;
  }
}
