package ch.veltavan.ivy.designer.process.ui.editor.edit.menu.extension;

import ch.veltavan.ivy.process.edit.command.AbstractCommand;
import ch.veltavan.ivy.process.edit.command.CommandExecutor;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Adds custom items to the context menu of a diagram shape.
 */
public interface MenuExtension
{
  enum Section
  {
    STYLE,
    TYPE_SPECIFIC
  }

  /**
   * Holds the shape, the target menu and the section for one contribute call.
   */
  class MenuContext
  {
    public final DiagramShape shape;
    public final Menu menu;
    public final Section section;
    private final CommandExecutor executor;

    public MenuContext(DiagramShape shape, Menu menu, Section section, CommandExecutor executor)
    {
      this.shape = shape;
      this.menu = menu;
      this.section = section;
      this.executor = executor;
    }

    /**
     * Creates a push item that executes the given command when selected.
     */
    public MenuItem createItem(Menu parent, AbstractCommand<?> command)
    {
      // The parent may differ from menu, for example a submenu.
      var item = new MenuItem(parent, SWT.PUSH);
      // The same command instance is executed through the context's executor on every selection.
      item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> executor.execute(command)));
      item.setText(command.getName());
      return item;
    }
  }

  /**
   * Contributes items to the menu of the given context.
   */
  void contribute(MenuContext context);
}
