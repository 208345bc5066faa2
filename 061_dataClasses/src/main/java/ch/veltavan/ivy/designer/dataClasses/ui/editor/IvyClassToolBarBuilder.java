/*
 * Builds the class editor's toolbar from JFace actions, each forwarding its click to one
 * IClassActionListener method. create adds six actions to a ToolBarManager in a fixed order (add,
 * delete, sort, up, down, toggle breakpoint) and returns the resulting SWT ToolBar. Every action
 * reaches the listener through the CAction base class. The listener's cut, copy and paste methods
 * get no button here.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor;

import ch.veltavan.icons.Size;
import ch.veltavan.swt.icons.DecoratedIcon;
import ch.veltavan.swt.icons.IconDescriptorFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

class IvyClassToolBarBuilder
{
  /**
   * style goes straight to the ToolBarManager, and buttons appear in the order they are added. The
   * manager is not kept; only the created ToolBar under parent is returned.
   */
  static ToolBar create(IClassActionListener listener, Composite parent, int style)
  {
    ToolBarManager manager = new ToolBarManager(style);

    manager.add(new AddAction(listener));
    manager.add(new DeleteAction(listener));
    manager.add(new SortAction(listener));
    manager.add(new UpAction(listener));
    manager.add(new DownAction(listener));
    manager.add(new ToggleBreakpointAction(listener));

    // createControl creates the ToolBar widget under parent and fills it from the items added
    // above.
    return manager.createControl(parent);
  }

  private static class AddAction extends CAction
  {
    AddAction(IClassActionListener _listener)
    {
      super(_listener);
      setImageDescriptor(IconDescriptorFactory.SINGLETON.getAdd(Size.SIZE_16));
      setToolTipText(Messages.IvyClassToolBarBuilder_AddField);
    }

    @Override
    public void run()
    {
      listener.addField();
    }
  }

  private static class DeleteAction extends CAction
  {
    DeleteAction(IClassActionListener _listener)
    {
      super(_listener);
      setImageDescriptor(IconDescriptorFactory.SINGLETON.getDelete(Size.SIZE_16));
      setToolTipText(Messages.IvyClassToolBarBuilder_DeleteField);
    }

    @Override
    public void run()
    {
      listener.deleteField();
    }

  }

  private static class SortAction extends CAction
  {
    SortAction(IClassActionListener _listener)
    {
      super(_listener);
      // This icon is loaded from the file sort_az.png, located relative to this class, instead of
      // coming from the icon factory like the others.
      setImageDescriptor(ImageDescriptor.createFromFile(IvyClassToolBarBuilder.class, "sort_az.png"));
      setToolTipText(Messages.IvyClassToolBarBuilder_SortFields);
    }

    @Override
    public void run()
    {
      listener.sortFields();
    }

  }

  private static class UpAction extends CAction
  {
    UpAction(IClassActionListener _listener)
    {
      super(_listener);
      setImageDescriptor(IconDescriptorFactory.SINGLETON.getArrowUpBlue(Size.SIZE_16));
      setToolTipText(Messages.IvyClassToolBarBuilder_MoveUp);
    }

    @Override
    public void run()
    {
      listener.fieldUp();
    }

  }

  private static class DownAction extends CAction
  {
    DownAction(IClassActionListener _listener)
    {
      super(_listener);
      setImageDescriptor(IconDescriptorFactory.SINGLETON.getArrowDownBlue(Size.SIZE_16));
      setToolTipText(Messages.IvyClassToolBarBuilder_MoveDown);
    }

    @Override
    public void run()
    {
      listener.fieldDown();
    }

  }

  private static class ToggleBreakpointAction extends CAction
  {
    ToggleBreakpointAction(IClassActionListener _listener)
    {
      super(_listener);
      // The breakpoint icon is combined with the write icon, which is overlaid at its lower right
      // corner.
      DecoratedIcon breakpointIcon = new DecoratedIcon(IconDescriptorFactory.SINGLETON.getBreakpoint16(),
              IconDescriptorFactory.SINGLETON.getWrite8(), DecoratedIcon.Location.LOWER_RIGHT);
      setImageDescriptor(breakpointIcon);
      // This tooltip is a literal string, unlike the other tooltips, which come from Messages.
      setToolTipText("Toggle Breakpoint");
    }

    @Override
    public void run()
    {
      listener.toggleBreakpoint();
    }

  }

  /**
   * CAction is the shared base class: it stores the listener once, and each subclass sets its
   * image and tooltip and overrides run to call one listener method.
   */
  private static class CAction extends Action
  {
    final IClassActionListener listener;
    CAction(IClassActionListener _listener)
    {
      listener = _listener;
    }
  }

}
