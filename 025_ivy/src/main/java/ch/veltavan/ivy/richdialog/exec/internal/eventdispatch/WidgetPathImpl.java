/*
 * Represents a widget path as a root part followed by parallel arrays of operators and part names,
 * where operator i stands before part i. Paths are built by parsing a string, by walking up a
 * component's parents, or by deriving a new path from an existing one (child, parent, remainder,
 * mount). Each derivation copies the arrays into a new instance, which the private constructor
 * validates against the widget path format. An empty root marks a relative path, and a "~" root
 * marks a pluggable path that must be mounted before it can be navigated. navigate resolves a path
 * against live components, and equality and hashing use the string form.
 */
package ch.veltavan.ivy.richdialog.exec.internal.eventdispatch;

import ch.veltavan.checking.InvalidFormatException;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetPath;
import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPath;
import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPathException;
import ch.veltavan.ivy.richdialog.exec.display.IPanelDisplay;
import ch.veltavan.ivy.richdialog.exec.display.IRootPanelDisplay;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;

import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCContainer;
import com.solvozo.environment.applet.application.ULCAppletPane;

import java.lang.reflect.Field;
import java.util.List;

public class WidgetPathImpl extends IWidgetPath
{

  /**
   * isRelative compares against this value with equals, so an empty root from any source counts as
   * relative.
   */
  private static final String EMPTY_STRING = "".intern();
  
  /**
   * Empty for relative paths, "~" for pluggable ones, and the whole input for a string the format
   * rejects.
   */
  private String fRootPart;
  private String[] fParts;
  /**
   * Same length as fParts; fOperators[i] precedes fParts[i].
   */
  private char[] fOperators;
    
  /**
   * The string form and the filter regex are computed on first use and then cached.
   */
  private String fStringRep;
  private String fFilterExpr;
  
  /**
   * Creates a widget path from a root part, a list of operators and a parts array.
   * @param rootPart either null or a String denoting the root part of an absolute widget
   * path. null is allowed for relative widget paths and is automatically transformed to
   * the empty String.
   * @param parts the (String) parts of the widget path
   * @param ops the operators of the widget path (same number as its parts and same
   * order: operator[i] is placed before part[i])
   * @throws InvalidFormatException if the parts and/or the root part form an invalid path  
   */ 
  private WidgetPathImpl(String rootPart, String[] parts, char[] ops) throws InvalidFormatException
  {
    // The fields are set before validate because validate checks the string rebuilt from them.
    fRootPart = rootPart == null ? EMPTY_STRING : rootPart; 
    fParts = parts;
    fOperators = ops;
    validate();
  }

  /**
   * Creates a widget path from a component.
   * 
   * @param c
   *          component from which to create a widget path
   * @throws InvalidFormatException
   *           could not create a legal widget path from the passed data
   * @throws WidgetPathException
   *           component structure is unable to provide necessary path information
   */
  public WidgetPathImpl(ULCComponent c) throws InvalidFormatException, WidgetPathException
  {
    // Walks from the component up through the path-relevant parents and inserts each segment at
    // the front. The walk stops at a root display, an applet pane or a topmost rich dialog panel.
    StringBuffer path = new StringBuffer();
    int length = 0;
    ULCComponent base = null;
    while(c != null && base == null)
    {
      // The operator placed before the text built so far depends on the current component's type:
      // a child operator after displays and roots, a field operator after rich dialog panels. For
      // a leaf named btn in a topmost panel, the result is ~ followed by the field operator and
      // btn.
      if (c instanceof IRootPanelDisplay)
      {
        base = c;
        if (length > 0)
        {
          path.insert(0, IWidgetPath.OP_CHILD);
        }
        path.insert(0, ((IRootPanelDisplay)c).getRootId());
      }
      else if ((Object) c instanceof ULCAppletPane)
      {
        base = c;
        if (length > 0)
        {
          path.insert(0, IWidgetPath.OP_CHILD);
        }
        String rootId = ((ULCAppletPane) (Object) c).getName();
        assert rootId != null : "Applet pane must have a name";
        path.insert(0, rootId);
      }
      else if (c instanceof IPanelDisplay)
      {
        if (length > 0)
        {
          path.insert(0, IWidgetPath.OP_CHILD);
        }
        path.insert(0, c.getName());
      }
      else if (c instanceof IRichDialogPanel)
      {
        if (length > 0)
        {
          path.insert(0, IWidgetPath.OP_FIELD);
        }
        // A panel with no path-relevant parent becomes the pluggable root ~, so the path must
        // later be mounted.
        if (getNextParentPathComponent(c) == null)
        { // last part of the widget path..
          base = c;
          path.insert(0, "~");
        }
        else
        {
          path.insert(0, c.getName());
        }
      }
      else
      {
        // Plain components are only expected as the starting component, when nothing has been
        // built yet.
        assert length == 0 : "Simple components should only occur as last path segment";
        path.append(c.getName());
      }
      ++length;
      c = getNextParentPathComponent(c);
    }
    // The assembled string is parsed like any path string, so it is validated in the same way.
    createFromPathString(path.toString());
  }

  /**
   * Creates a widget path from a path string. A string not conforming to the
   * widget path syntax is kept as root part without further parts.
   * 
   * @param pathStr
   *          mandatory path string
   */
  public WidgetPathImpl(String pathStr)
  {
    try
    {
      createFromPathString(pathStr);
    }
    catch (InvalidFormatException ex) {
      // A string the format rejects is kept whole as the root. This gives an absolute path of
      // length 1, which is pluggable only if the string is ~.
      handleNonConformPathStr(pathStr);
    }
  }

  private void handleNonConformPathStr(String pathStr)
  {
    fRootPart = pathStr;
    fOperators = new char[0];
    fParts = new String[0];
  }
  
  private ULCComponent getNextParentPathComponent(ULCComponent c)
  {
    if (c == null)
    {
      return null;
    }
    // The first step takes the plain parent. Later steps use RichDialogUtil.getParent to skip
    // components that are not path segments themselves.
    c = c.getParent();
    while (!isParentPathComponent(c) && c != null)
    {
      c = RichDialogUtil.getParent(c); //get true parent for all non-parent path components
    }
    return c;
  }

  private boolean isParentPathComponent(ULCComponent c)
  {
    // Only these four types contribute segments; anything between them is skipped when walking up.
    if ((c instanceof IRichDialogPanel) || 
        (c instanceof IPanelDisplay) ||
        (c instanceof IRootPanelDisplay) ||
        ((Object) c instanceof ULCAppletPane))
    {
      return true;
    }
    return false;
  }

  protected String toStringInternal()
  {
    if (fStringRep == null)
    {
      // Writes the root, then each operator and its part: a root R with operators o1, o2 and parts
      // a, b gives R o1 a o2 b joined without spaces.
      StringBuffer buf = new StringBuffer(fRootPart);
      for (int i = 0; i < fOperators.length; i++)
      {
        buf.append(fOperators[i]);
        buf.append(fParts[i]);
      }
      fStringRep = buf.toString();
    }
    return fStringRep;
  }

  private void createFromPathString(String pathStr)
  {
    validate(pathStr);
    // The root is the text before the first operator, or the whole string when there is none.
    int opIndex = nextOp(pathStr, 0);
    if (opIndex < 0)
    {
      fRootPart = pathStr;
    }
    else if (opIndex >= 0)
    {
      fRootPart = pathStr.substring(0, opIndex);
    }

    // Every operator character starts one part, so counting them sizes both arrays.
    int opCount = countOps(pathStr);
    fParts = new String[opCount];
    fOperators = new char[opCount];

    int i = 0;
    while (opIndex >= 0)
    {
      fOperators[i] = pathStr.charAt(opIndex);
      int nextOpIndex = nextOp(pathStr, (opIndex + 1));
      // nextOp searches from opIndex + 1, so a found index is always positive and -1 means this is
      // the last part. For R o1 a o2 b, the loop yields operators o1, o2 and parts a, b.
      if (nextOpIndex > 0)
      {
        fParts[i] = pathStr.substring(opIndex + 1, nextOpIndex);
      }
      else
      {
        fParts[i] = pathStr.substring(opIndex + 1);
      }
      opIndex = nextOpIndex;
      ++i;
    }
    // Validates again on the string rebuilt from the parsed fields.
    validate();
  }

  /*
   * Validates the string representation of this path.
   */
  private void validate() throws InvalidFormatException
  {
    validate(toString());
  }
  
  private void validate(String pathStr) throws InvalidFormatException
  {
    CommonFormats.WIDGET_PATH.check(pathStr);
  }

  private int nextOp(String pathStr, int start)
  {
    for (int i = start; i < pathStr.length(); i++)
    {
      char c = pathStr.charAt(i);
      if (c == IWidgetPath.OP_CHILD.charValue() || c == IWidgetPath.OP_FIELD.charValue())
      {
        return i;
      }
    }
    return -1;
  }

  private int countOps(String pathStr)
  {
    int count = 0;
    for (int i = 0; i < pathStr.length(); i++)
    {
      char c = pathStr.charAt(i);
      if (c == IWidgetPath.OP_CHILD.charValue() || c == IWidgetPath.OP_FIELD.charValue())
      {
        count++;
      }
    }
    return count;
  }
  
  /**
   * {@inheritDoc}
   */ 
  @Override
  public int getLength()
  {
    // The root counts as a segment only for absolute paths: R o1 a o2 b has length 3, and the same
    // path without R has length 2.
    return isRelative() ? fParts.length : fParts.length + 1;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isPluggable()
  {
    return fRootPart.equals("~");
  }
    
  /**
   * {@inheritDoc}
   */
  public boolean isRelative()
  {
    return fRootPart.equals(EMPTY_STRING);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IWidgetPath mount(IWidgetPath mountPoint, String mountName, char operator)
  {
    if (!isPluggable())
    {
      throw new WidgetPathException("WidgetPath <" + this + "> is not pluggable and can thus not be mounted.");
    }
    WidgetPathImpl base = null;
    if (mountPoint instanceof WidgetPathImpl)
    {
      base = (WidgetPathImpl) mountPoint;
    }
    else if (mountPoint instanceof WidgetPath)
    {
      // A WidgetPath wrapper is unwrapped to its implementation.
      base = (WidgetPathImpl) ((WidgetPath)mountPoint).getImpl();
    }
    if (base == null)
    {
      throw new WidgetPathException("Mount point has unsupported implementation: "+mountPoint.getClass());
    }
    // Takes the mount point's parts, then mountName, then this path's parts, keeping the mount
    // point's root in place of ~. Mounting ~ o1 x at R o1 a with name p and operator o2 gives R o1
    // a o2 p o1 x.
    String[] parts = new String[base.fParts.length+1+this.fParts.length];
    System.arraycopy(base.fParts, 0, parts, 0, base.fParts.length);
    parts[base.fParts.length] = mountName;
    System.arraycopy(this.fParts, 0, parts, base.fParts.length+1, this.fParts.length);
    char[] ops = new char[base.fOperators.length+1+this.fOperators.length];
    System.arraycopy(base.fOperators, 0, ops, 0, base.fOperators.length);
    ops[base.fOperators.length] = operator;
    System.arraycopy(this.fOperators, 0, ops, base.fOperators.length+1, this.fOperators.length);
    return new WidgetPathImpl(base.fRootPart, parts, ops);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public IWidgetPath getChildPath(String childName, char operator) throws InvalidFormatException
  {
    // indexOf returns -1 for each absent operator, so the sum is -2 only when neither occurs; any
    // occurrence makes it at least -1.
    int opFlag = childName.indexOf(IWidgetPath.OP_CHILD.charValue()) + childName.indexOf(IWidgetPath.OP_FIELD.charValue());
    if (opFlag > -2)
    {
      throw new InvalidFormatException("Child name <"+childName+"> contains operators");
    }
    String[] parts = new String[fParts.length+1];
    System.arraycopy(this.fParts, 0, parts, 0, this.fParts.length);
    parts[this.fParts.length] = childName;
    char[] ops = new char[this.fOperators.length+1];
    System.arraycopy(this.fOperators, 0, ops, 0, this.fOperators.length);
    ops[this.fOperators.length] = operator;
    return new WidgetPathImpl(fRootPart, parts, ops);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public String getPart(int idx) throws IndexOutOfBoundsException
  {
    // Negative indexes count from the end: for the absolute R o1 a o2 b, -1 becomes 2 and returns
    // b. A relative path has no root at index 0, so the index is shifted up by one after adding
    // the length. For o1 a o2 b, -1 becomes 1 then 2 (b) and -2 becomes 0 then 1 (a), while -3
    // stays -1 and throws.
    if (idx < 0) 
    {
      int length = getLength();
      idx += length;
      if (isRelative() && (length > 0) && (idx + 1 > 0))
      {
        ++idx; //skip null path dummy for relative pathes
      } 
    }
    if (idx == 0)
    {
      // Index 0 is the root, reported as null for relative paths.
      return isRelative() ? null : fRootPart;
    }
    else if (idx > 0)
    {
      return fParts[idx - 1];    
    }
    else
    {
      throw new IndexOutOfBoundsException("Accessor index is smaller than -length of path");    
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IWidgetPath getParentPath()
  {
    // Drops the last operator and part, so R o1 a gives R; a path with a single segment has no
    // parent.
    if (getLength() < 2)
    {
      return null;
    }
    String[] parts = new String[fParts.length-1];
    char[] ops = new char[fOperators.length-1];
    System.arraycopy(this.fParts, 0, parts, 0, parts.length);
    System.arraycopy(this.fOperators, 0, ops, 0, ops.length);
    return new WidgetPathImpl(fRootPart, parts, ops);
    
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public IWidgetPath getRemainder()
  {
    if (getLength() < 2)
    {
      return null;
    }
    // The remainder is always relative. A relative path loses its first operator and part, while
    // an absolute path loses only its root, so R o1 a o2 b gives o1 a o2 b.
    if (isRelative())
    {
      String[] parts = new String[fParts.length-1];
      char[] ops = new char[fOperators.length-1];
      System.arraycopy(this.fParts, 1, parts, 0, parts.length);
      System.arraycopy(this.fOperators, 1, ops, 0, ops.length);
      return new WidgetPathImpl(null, parts, ops);
    }
    else
    {
      String[] parts = new String[fParts.length];
      char[] ops = new char[fOperators.length];
      System.arraycopy(this.fParts, 0, parts, 0, parts.length);
      System.arraycopy(this.fOperators, 0, ops, 0, ops.length);
      return new WidgetPathImpl(null, parts, ops);
    }
  }
  
  /**
   * {@inheritDoc}
   */
  public String getFilterExpression()
  {
    if (fFilterExpr == null)
    {
      // Builds a regex that matches this path or any path continuing it with an operator. Each
      // operator in the string form is preceded by a backslash, and an optional group of an
      // escaped operator plus any text is appended.
      fFilterExpr = 
        new StringBuilder() 
        .append(
          toString().replaceAll("\\"+OP_CHILD, "\\\\"+OP_CHILD).replaceAll("\\"+OP_FIELD, "\\\\"+OP_FIELD)
        )
        .append("((\\").append(OP_CHILD).append("|\\").append(OP_FIELD).append(").*)?")
        .toString();
      
    }
    return fFilterExpr;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public ULCComponent navigate(ULCComponent start) throws WidgetPathException
  {
    if (isPluggable())
    {
      throw new WidgetPathException("WidgetPath <" + this + "> can not be navigated " +
                                    "(unmounted widget path: don't know where to start)");
    }
    // Absolute paths start at the root display of start, not at start itself; a root part of _
    // accepts any root id.
    if (!isRelative())
    {
      IRootPanelDisplay root = RichDialogUtil.getRootPanelDisplay(start);
      if (root == null)
      {
        throw new WidgetPathException("WidgetPath <" + this + "> can not be navigated " +
                                      "(could not evaluate root display of start component)");
      } 
      if (!fRootPart.equals("_"))
      {
        String rootId = root.getRootId();
        if (!rootId.equals(fRootPart))
        {
          throw new WidgetPathException("WidgetPath <" + this + "> can not be navigated " +
                                        "(root <" + rootId + "> of start component does not match root of path)");
        }
      }
      start = (ULCComponent) root;
    }
    

    ULCComponent current = start;
    // The loop stops early when a field step yields null, and that case is reported after the
    // loop.
    for (int i = 0; i < fOperators.length && current != null; i++)
    {
      String part = fParts[i];
      char op = fOperators[i];
      if (op == IWidgetPath.OP_CHILD.charValue())
      {
        // A panel display's children are its rich dialog panels, while other containers expose
        // their components. The first child whose name matches is taken.
        ULCComponent[] children = null;
        if (current instanceof IPanelDisplay)
        {
          IPanelDisplay display = (IPanelDisplay) current;
          List<IRichDialogPanel> panels = display.getPanels();
          children = panels.toArray(new ULCComponent[panels.size()]);
        }
        else if (current instanceof ULCContainer)
        {
          children = ((ULCContainer) current).getComponents();
        }
        else
        {  
          throw new WidgetPathException("WidgetPath <" + this + "> can not be navigated " +
                                        "(cannot select child <" + part + "> on a non-container component)");
        }
        boolean found = false;
        for (ULCComponent child : children)
        {
          if (part.equals(child.getName()))
          {
            current = child;
            found = true;
            break;
          }
        }
        if (!found)
        {
          throw new WidgetPathException("WidgetPath <" + this + "> can not be navigated " +
                                        "(child <" + part + "> does not exist)");
        }
      }
      else
      { 
        try
        {
          // getDeclaredField finds only fields declared by the runtime class itself, not inherited
          // ones, and setAccessible allows reading private fields.
          Field field = current.getClass().getDeclaredField(part);
          field.setAccessible(true);
          current = (ULCComponent) field.get(current);
        }
        catch (NoSuchFieldException ex)
        {
          throw new WidgetPathException("WidgetPath <" + this + "> can not be navigated " +
                                        "(field <" + part + "> does not exist on component <" +
                                        current.getClass().getName() + ">)");
        }
        catch (IllegalAccessException ex)
        {
          throw new WidgetPathException("WidgetPath <" + this + "> can not be navigated " +
                                        "(access to field <" + part + "> was denied on panel of type <" +
                                        current.getClass().getName() + ">");
        }
      }
    }
    
    if (current == null)
    {
      throw new WidgetPathException("WidgetPath <" + this + "> can not be navigated " +
                                    "(target component of navigation <"+this+"> is null)");
    }
    return current;
  }
  
  protected int hashCodeInternal()
  {
    // Hashing and equality both use the string form, so any IWidgetPath with the same text counts
    // as equal.
    return toString().hashCode();
  }

  protected boolean equalsInternal(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj instanceof IWidgetPath)
    {
      return toString().equals(obj.toString());
    }
    return false;
  }
  
}
