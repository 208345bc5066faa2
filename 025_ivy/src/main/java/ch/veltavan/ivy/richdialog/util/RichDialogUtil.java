/*
 * Static helpers for finding rich dialog parts in a ULC component tree. Upward walks along parent
 * chains find the nearest display, the root pane, the root panel display, or the innermost or
 * outermost rich dialog panel. Breadth-first walks down through containers collect panel displays
 * or find one by id. Reflection reads a panel's declared fields to find embedded panels and group
 * them by nesting depth, and reads a widget class's add...Listener and get...Model methods to find
 * the listener types it accepts. Other helpers build widget paths and structure dumps, apply the
 * rich dialog naming rules to class names, and build process start references of the form process
 * id / element guid.
 */
package ch.veltavan.ivy.richdialog.util;

import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.datawrapper.AbstractDataWrapperRichDialogMethodStart;
import ch.veltavan.ivy.datawrapper.DataWrapper;
import ch.veltavan.ivy.datawrapper.DataWrapperFactory;
import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.DataWrapperRichDialogBroadcastStart;
import ch.veltavan.ivy.datawrapper.DataWrapperRichDialogEventStart;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.ProcessNavigationUtil;
import ch.veltavan.ivy.process.call.ProcessStartPath;
import ch.veltavan.ivy.process.util.ProcessUtil;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetPath;
import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPath;
import ch.veltavan.ivy.richdialog.exec.application.IRichApplication;
import ch.veltavan.ivy.richdialog.exec.display.IPanelDisplay;
import ch.veltavan.ivy.richdialog.exec.display.IRootPanelDisplay;
import ch.veltavan.ivy.richdialog.exec.internal.application.IRichApplicationWindow;
import ch.veltavan.ivy.richdialog.exec.internal.application.RichAppletFrame;
import ch.veltavan.ivy.richdialog.exec.internal.application.WindowState;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanelAPI;
import ch.veltavan.ivy.richdialog.exec.restricted.IRichDialogPanelDescriptor;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.ulc.server.webbrowser.IWebBrowserListener;
import ch.veltavan.log.Logger;

import com.valnevo.ulc.community.ulcswingx.server.IClickedListener;
import com.valnevo.ulc.community.ulcswingx.server.IExpansionListener;
import com.solvozo.base.application.ApplicationContext;
import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCContainer;
import com.solvozo.base.application.ULCFrame;
import com.solvozo.base.application.ULCPopupMenu;
import com.solvozo.base.application.ULCRootPane;
import com.solvozo.base.application.ULCWindow;
import com.solvozo.base.application.event.IEventListener;
import com.solvozo.environment.applet.application.ULCAppletPane;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.resources.IProject;

public final class RichDialogUtil {

    /**
     * Only static members are offered, so the private constructor blocks instantiation.
     */
    private RichDialogUtil() {
        // no instances
    }

    /**
     * Breadth-first walk over the children of comp. A child that is a panel display is collected
     * and not entered, while any other container has its children queued. Displays nested inside a
     * found display are therefore not returned, and comp itself is never tested. A container with
     * no children gives an empty list.
     */
    public static List<IPanelDisplay> getDisplaysOf(ULCContainer comp) {
        List<IPanelDisplay> result = new Vector<IPanelDisplay>();
        // The Vector acts as a FIFO queue: children are appended at the tail and remove(0) takes
        // the head.
        List<ULCComponent> toDo = new Vector<ULCComponent>(Arrays.asList(comp.getComponents()));
        while (!toDo.isEmpty()) {
            ULCComponent c = toDo.remove(0);
            if (c instanceof IPanelDisplay) {
                result.add((IPanelDisplay)c);
            }
            else if (c instanceof ULCContainer) {
                toDo.addAll(Arrays.asList(((ULCContainer)c).getComponents()));
            }
        }
        return result;
    }

    /**
     * If comp is itself a display, the search restarts from its parent, so the caller gets the
     * enclosing display and not comp. A display with no parent leads to getSelfDisplay(null),
     * which returns null.
     */
    public static IPanelDisplay getParentDisplayOf(ULCComponent comp) {
        IPanelDisplay d = getSelfDisplay(comp);
        if (d == comp) {
            comp = comp.getParent();
            d = getSelfDisplay(comp);
        }
        return d;
    }

    /**
     * comp itself is tested first. After that the search goes level by level: each direct display
     * of comp is tested, and each one that fails has its own nested displays appended to the
     * queue. A null id never matches, so the whole tree is searched and null is returned.
     */
    public static IPanelDisplay getDisplayWithId(String id, ULCContainer comp) {
        if (isDisplayWithId(comp, id)) {
            return (IPanelDisplay) comp;
        }
        List<IPanelDisplay> displays = getDisplaysOf(comp);
        while (!displays.isEmpty()) {
            IPanelDisplay d = displays.remove(0);
            if (isDisplayWithId(d, id))
            {
                return d;
            }
            else {
                // getDisplaysOf needs a container, so every display met here must also be a
                // ULCContainer or this cast throws.
                displays.addAll(getDisplaysOf((ULCContainer) d));
            }
        }
        return null;
    }

    /**
     * Non-display candidates and a null id give false. The id comparison ignores case, so "Main"
     * matches a display id "main".
     */
    public static boolean isDisplayWithId(Object candidate, String id) {
        if ((candidate instanceof IPanelDisplay) && id != null) {
            IPanelDisplay d = (IPanelDisplay) candidate;
            return id.equalsIgnoreCase(d.getPanelDisplayAPI().getDisplayId());
        }
        return false;
    }

    /**
     * srcComponent itself counts as a match. A null start, or a chain with no display, gives null.
     */
    public static IPanelDisplay getSelfDisplay(ULCComponent srcComponent) {
        while (srcComponent != null) {
            if (srcComponent instanceof IPanelDisplay) {
                return (IPanelDisplay) srcComponent;
            }
            srcComponent = srcComponent.getParent();
        }
        return null;
    }

    /**
     * Finds the root panel display, then asks the API of its rich dialog panel for its preferred
     * display. Returns null when there is no root panel display.
     */
    public static IPanelDisplay getTopDisplay(ULCComponent srcComponent)
    {
        IRootPanelDisplay root = getRootPanelDisplay(srcComponent);
        return (root == null) ? null :
        	root.getRichDialogPanel().getPanelAPI().getPreferredDisplay();
    }

    /**
     * Only containers can be searched. A null or non-container root gives null without its own id
     * being checked.
     */
    public static IPanelDisplay getSpecificDisplay(ULCComponent searchRoot, String id) {
        if (searchRoot instanceof ULCContainer) {
            return getDisplayWithId(id, (ULCContainer)searchRoot);
        }
        return null;
    }

    /**
     * Climbs to the first ULCRootPane. If none is found, c ends as null, and casting null is
     * allowed, so null is returned.
     */
    public static ULCRootPane getUlcRootPane(ULCComponent c) {
        while (c != null && !(c instanceof ULCRootPane)) {
            c = c.getParent();
        }
        return ((ULCRootPane)c);
    }

    /** Returns the root panel display component of the given component. */
    public static IRootPanelDisplay getRootPanelDisplay(ULCComponent c) {
        ULCComponent rootPane = getUlcRootPane(c);

        // An applet pane is not a root display itself. Its name carries the root id, which is then
        // looked up among the open frames. The asserts run only when assertions are enabled.
        if (rootPane instanceof ULCAppletPane) { // Find Applet Frame
            String rootId = rootPane.getName();
            assert rootId != null : "Name of applet panes should never be null";
            IRootPanelDisplay appletFrame = getRootPanelDisplay(rootId);
            assert (appletFrame instanceof RichAppletFrame) : "Must be an applet frame";
            return appletFrame;
        }
        else { // Already have Window, Dialog or Frame
            // Windows, dialogs and frames have root panes that implement IRootPanelDisplay. Any
            // other root pane, or none, gives null.
            if (rootPane instanceof IRootPanelDisplay) {
                return (IRootPanelDisplay) rootPane;
            }
        }
        return null;
    }

    /**
     * Checks each top-level frame in turn, and depth-first the windows it owns, and returns the
     * first match. A null rootId gives null without any search.
     */
    public static IRootPanelDisplay getRootPanelDisplay(String rootId) {
        if (rootId != null) {
            for (ULCFrame ulcFrame : ULCFrame.getFrames())
            {
                IRichApplicationWindow richWindow = getRootPanelDisplay(ulcFrame, rootId);
                if (richWindow != null)
                {
                    return richWindow;
                }
            }
        }
        return null;
    }

    /**
     * A window is skipped, together with every window it owns, unless it is a rich application
     * window and is visible or new. This is because the recursion into owned windows happens only
     * inside both checks. The root id comparison ignores case.
     */
    private static IRichApplicationWindow getRootPanelDisplay(ULCWindow ulcWindow, String rootId)
    {
        if (ulcWindow instanceof IRichApplicationWindow)
        {
            IRichApplicationWindow richWindow = (IRichApplicationWindow) ulcWindow;
            if (WindowState.isVisibleOrNew(richWindow))
            {
                if (rootId.equalsIgnoreCase(richWindow.getRootId()))
                {
                    return richWindow;
                }
                for (ULCWindow childWindow : ulcWindow.getOwnedWindows())
                {
                    IRichApplicationWindow childRichWindow = getRootPanelDisplay(childWindow, rootId);
                    if (childRichWindow != null)
                    {
                        return childRichWindow;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Casts whatever component the path resolves to. A null result stays null.
     */
    public static IRichDialogPanel getPanel(IWidgetPath panelPath) {
        return (IRichDialogPanel)getComponent(panelPath);
    }

    /**
     * Returns the outermost rich dialog panel that contains the given component.
     *
     * @param c the component to start the search from
     * @return the outermost panel component, or <code>null</code> if there is none
     */
    public static ULCComponent getRootPanel(ULCComponent c) {
        // panel is overwritten each time a panel is met on the way up, so the last one found, the
        // one nearest the top, is returned.
        ULCComponent panel = null;
        while (c != null) {
            if (c instanceof IRichDialogPanel) {
                panel = c;
            }
            c = c.getParent();
        }
        return panel;
    }

    /**
     * Returns the nearest component at or above c that is both a rich dialog panel and a
     * container. A popup menu continues the search from its invoker, not its parent. Returns null
     * when none is found.
     */
    public static ULCContainer getInnermostPanel(ULCComponent c) {
        if (c == null) {
            return null;
        } else if ((c instanceof IRichDialogPanel) && (c instanceof ULCContainer)) {
            return (ULCContainer)c;
        } else if (c instanceof ULCPopupMenu) {
            return getInnermostPanel(((ULCPopupMenu)c).getInvoker());
        } else {
            return getInnermostPanel(c.getParent());
        }
    }

    /**
     * @param panel the panel to check
     * @return true if the panel is on top of the hierarchy
     */
	public static boolean isRootPanel(IRichDialogPanel panel)
	{
		// Identity comparison: true only when no rich dialog panel lies above this one. The panel
		// must be a ULCContainer because getUlcComponent casts it.
		if (getRootPanel(RichDialogUtil.getUlcComponent(panel)) == RichDialogUtil.getUlcComponent(panel))
		{
			return true;
		}
		return false;
	}

    /**
     * Dumps the given component and all of its children to a writer.
     */
    public static void dumpStructure(PrintWriter w, ULCComponent c) {
        // The root line has no prefix. Each level below adds two spaces and the "+ " prefix, so a
        // child prints as "  + name [path] : Type" and a grandchild as "    + ...".
        dumpStructure(w, c, "", "+ ", 0);
    }

    /**
     * Depth-first pre-order: a component's line is printed before its children's lines.
     */
    static void dumpStructure(PrintWriter w, ULCComponent c, String indent, String prefix, int level) {
        w.print(indent);
        if (level > 0) {
            w.print(prefix);
        }
        w.println(renderDisplayName(c));
        if (c instanceof ULCContainer) {
            ULCComponent[] children = ((ULCContainer)c).getComponents();
            for (int i = 0; i < children.length; i++) {
                dumpStructure(w, children[i], "  " + indent, prefix, level + 1);
            }
        }
    }

    /**
     * Renders "name [widgetPath] : Type". The type is the binary class name after its last dot, so
     * a component named okButton of class a.b.ULCButton shows "okButton [...] : ULCButton". A
     * failure to build the widget path is caught, so a dump still finishes.
     */
    private static String renderDisplayName(ULCComponent c) {
        String type = c.getClass().getName();
        type = type.substring(type.lastIndexOf(".") + 1);
        StringBuffer buf = new StringBuffer();
        String widgetPath = null;
        try {
            widgetPath = "[" + new WidgetPath(c) + "]";
        }
        catch (Exception e) {
            widgetPath = "[<invalid widget path>]";
        }
        buf.append(c.getName());
        buf.append(" ");
        buf.append(widgetPath);
        buf.append(" : ");
        buf.append(type);
        return buf.toString();
    }

    /**
     * Both chains run from the component up to the top. The shorter chain is walked from its
     * bottom, and the first element also present in the other chain is returned, which is the
     * lowest common ancestor. When c1 equals c2 that component is returned. Separate trees give
     * null.
     */
    public static ULCComponent findCommonAncestor(ULCComponent c1, ULCComponent c2) {
        List<ULCComponent> c1Path = getPathComponents(c1);
        List<ULCComponent> c2Path = getPathComponents(c2);
        if (c1Path.size() > c2Path.size()) {
            List<ULCComponent> temp = c1Path;
            c1Path = c2Path;
            c2Path = temp;
        }
        Iterator<?> parts = c1Path.iterator();
        while (parts.hasNext()) {
            Object part = parts.next();
            if (c2Path.contains(part)) {
                return (ULCComponent)part;
            }
        }
        return null;
    }

    /**
     * Lists c followed by each of its ancestors up to the top. A null start gives an empty list.
     */
    public static List<ULCComponent> getPathComponents(ULCComponent c) {
        Vector<ULCComponent> path = new Vector<ULCComponent>();
        while (c != null) {
            path.add(c);
            c = c.getParent();
        }
        return path;
    }

    /**
     * Part 0 of the path is the root id. It is resolved through the window display API of the
     * current application, which must be an IRichApplication. The rest of the path is walked by
     * navigate. An unknown root gives null.
     */
    public static ULCComponent getComponent(IWidgetPath path) {
        String rootId = path.getPart(0);
        IRichApplication app = ((IRichApplication)ApplicationContext.getApplication());
        ULCComponent root = app.getWindowDisplayAPI().getComponent(rootId);
        return root == null ? null : path.navigate(root);
    }

    /**
     * Accessibility is forced so that private fields can be read. IllegalAccessException is
     * rethrown unchecked.
     */
    public static Object getFieldValue(Field f, Object o) {
        f.setAccessible(true);
        try {
            return f.get(o);
        }
        catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * A public method named add...Listener with exactly one parameter adds that parameter type if
     * it is a subtype of IEventListener (but not IEventListener itself), or a clicked, expansion
     * or web browser listener. For each get...Model method the model's return type is scanned
     * recursively and its listeners are merged in. The set drops duplicates, so the order of the
     * returned array is not defined.
     */
    public static Class<?>[] getSupportedListeners(Class<?> widgetClass) {
        Set<Class<?>> supported = new HashSet<Class<?>>();
        for (Method m : widgetClass.getMethods()) {
            String methodName = m.getName();
            if (methodName.startsWith("add") && methodName.endsWith("Listener")) {
                Class[] paramTypes = m.getParameterTypes();
                if (paramTypes.length == 1) {
                    Class<?> listenerType = paramTypes[0];
                    if (IEventListener.class.isAssignableFrom(listenerType) &&
                        !IEventListener.class.equals(listenerType)) {
                        supported.add(listenerType);
                    } else if (IClickedListener.class.isAssignableFrom(listenerType)) {
                        supported.add(listenerType);
                    } else if (IExpansionListener.class.isAssignableFrom(listenerType)) {
                        supported.add(listenerType);
                    } else if (IWebBrowserListener.class.isAssignableFrom(listenerType)) {
                    	// For web browser widget
                        supported.add(listenerType);
                    }
                }
            }
            else if (methodName.startsWith("get") && methodName.endsWith("Model")) {
                Class<?> modelType = m.getReturnType();
                for (Class listenerType : getSupportedListeners(modelType)) {
                    supported.add(listenerType);
                }
            }
        }
        return supported.toArray(new Class[0]);
    }

    public static String getRichDialogId(Class<?> panelClass) {
        return getRichDialogId(panelClass.getName());
    }

    /**
     * Removes the last five characters, the length of "Panel", from the simple name. The rest must
     * end the package name. For example "a.b.Login.LoginPanel" gives rdName "Login", and the
     * package "a.b.Login" ends with it, so "a.b.Login" is returned. A name with no dot gives null.
     */
    public static String getRichDialogId(String panelClassName) {
        int cut = panelClassName.lastIndexOf('.');
        if (cut < 0) {
            return null;
        }
        String panelName = panelClassName.substring(cut + 1);
        String pckgName = panelClassName.substring(0, cut);
        String rdName = panelName.substring(0, panelName.length() - "Panel".length());
        return pckgName.endsWith(rdName) ? pckgName : null;
    }

    /**
     * Builds the path from c upward by prepending, with panels shown in angle brackets and popup
     * menus followed through their invoker. After each step up, the separator is chosen by the new
     * component: OP_CHILD if it is a panel display, otherwise OP_FIELD, and none above the top.
     * For example, button "ok" in panel P, whose parent is display D (not a panel), gives "D" +
     * OP_CHILD + "<P>" + OP_FIELD + "ok".
     */
    public static String getPath(ULCComponent c) {
        StringBuffer buf = new StringBuffer();
        while (c != null) {
            if (c instanceof IRichDialogPanel) {
                buf.insert(0, "<" + getComponentName(c) + ">");
            }
            else {
                buf.insert(0, getComponentName(c));
            }
            if (c instanceof ULCPopupMenu) {
                c = ((ULCPopupMenu)c).getInvoker();
            }
            else {
                c = c.getParent();
            }
            if (c instanceof IPanelDisplay) {
                buf.insert(0, IWidgetPath.OP_CHILD);
            }
            else if (c != null) {
                buf.insert(0, IWidgetPath.OP_FIELD);
            }
        }
        return buf.toString();
    }

    /**
     * An unnamed component is shown by its simple class name in angle brackets, for example
     * "<ULCButton>".
     */
    private static String getComponentName(ULCComponent c) {
        String name = c.getName();
        if (name == null) {
            name = "<" + c.getClass().getSimpleName() + ">";
        }
        return name;
    }

    /**
     * Same upward climb as getRootPanel: the last rich dialog panel seen, the topmost, is
     * returned, or null if there is none.
     */
    public static ULCComponent getOutermostPanel(ULCComponent c) {
        ULCComponent panel = null;
        while (c != null) {
            if (c instanceof IRichDialogPanel) {
                panel = c;
            }
            c = c.getParent();
        }
        return panel;
    }

    // Return the list of embedded panels in no particular order.
    public static List<EmbeddedRichDialog> getEmbeddedRichDialogPanels(IRichDialogPanel panel) {
        // Pairs each field name with the panel it holds. Only fields declared by the panel's own
        // runtime class are considered, not inherited ones.
        List<EmbeddedRichDialog> embeddedPanels = new ArrayList<EmbeddedRichDialog>();
        for (Field f : getRichDialogFields(panel)) {
            embeddedPanels.add(new EmbeddedRichDialog(f.getName(), (IRichDialogPanel)getFieldValue(f, panel)));
        }
        return embeddedPanels;
    }

    // Map from embedded panel name to panel
    public static Map<String, IRichDialogPanel> getEmbeddedRichDialogPanelsInMap(IRichDialogPanel panel) {
        // Field names within one class are unique, so no map entry is overwritten.
        Map<String, IRichDialogPanel> embeddedPanels = new HashMap<String, IRichDialogPanel>();
        for (Field f : getRichDialogFields(panel)) {
            embeddedPanels.put(f.getName(), (IRichDialogPanel)getFieldValue(f, panel));
        }
        return embeddedPanels;
    }

    /**
     * Get all rich dialogs in nesting orders.
     *
     * @param rootPanel Root of the panel nesting hierarcy.
     * @param mode topdown or bottomup
     * @param includeRoot Do you want to include the root panel or not?
     * @return list of embedded panels in nesting order
     */
    public static List<IRichDialogPanel> getEmbeddedRichDialogPanels(IRichDialogPanel rootPanel, String mode, boolean includeRoot) {
        Hashtable<Integer, List<IRichDialogPanel>> index = new Hashtable<Integer, List<IRichDialogPanel>>();
        List<IRichDialogPanel> embedded = new ArrayList<IRichDialogPanel>();
        // Fills index with panels keyed by depth, with the root at 0, and returns the deepest
        // level reached.
        int maxLevel = getEmbeddedRichDialogsInternal(rootPanel, index, 0);
        if ("topdown".equalsIgnoreCase(mode)) {
            // Need to start at end of index map and reverse
            throw new UnsupportedOperationException("Algorithm not yet implemented");
        }
        else {
            // Bottom-up order runs from the deepest level down to level 1, or to level 0 when the
            // root is included. Example: root embeds A and B, and A embeds C, so index is
            // {0:[root], 1:[A, B], 2:[C]}. The result is [C, A, B], or [C, A, B, root] with the
            // root. Every level from 0 to maxLevel has a list, so get(i) is never null.
            int stop = includeRoot ? 0 : 1;
            for (int i=maxLevel; i >= stop; i--) {
                embedded.addAll(index.get(i));
            }
        }
        return embedded;
    }

    /**
     * Depth-first. The panel is appended to the list for its level, and that list is created on
     * first use. Each embedded panel is then visited at level+1, and the deepest level in this
     * subtree is returned. A panel held by two fields is recorded twice.
     */
    private static int getEmbeddedRichDialogsInternal(IRichDialogPanel panel, Hashtable<Integer, List<IRichDialogPanel>> index, int level)
    {
        List<IRichDialogPanel> list = index.get(level);
        if (list == null) {
            list = new ArrayList<IRichDialogPanel>();
            index.put(level, list);
        }
        list.add(panel);

        int maxLevel = level;
        for (Field f : getRichDialogFields(panel)) {
            IRichDialogPanel embedded = (IRichDialogPanel) getFieldValue(f, panel);
            int embeddedLevel = getEmbeddedRichDialogsInternal(embedded, index, level+1);
            if (embeddedLevel > maxLevel) {
                maxLevel = embeddedLevel;
            }
        }
        return maxLevel;
    }

    /**
     * Reads every field declared by the panel's runtime class, static ones included, and keeps
     * those whose current value is a rich dialog panel. Fields holding null fail instanceof and
     * are left out.
     */
    private static List<Field> getRichDialogFields(IRichDialogPanel panel) {
        List<Field> fields = new ArrayList<Field>();
        for (Field f : panel.getClass().getDeclaredFields()) {
            Object o = getFieldValue(f, panel);
            if (o instanceof IRichDialogPanel) {
                fields.add(f);
            }
        }
        return fields;
    }

    /**
     * Treats a popup menu's invoker as its parent, the same rule used by getPath and
     * getInnermostPanel.
     */
    public static ULCComponent getParent(ULCComponent component) {
        if (component instanceof ULCPopupMenu) {
            return ((ULCPopupMenu)component).getInvoker();
        }
        return component.getParent();
    }

    /**
     * Panels are expected to be containers; the cast throws if one is not.
     */
    public static ULCContainer getUlcComponent(IRichDialogPanel panel) {
    	return (ULCContainer) panel;
    }

    /**
     * Pairs the field name under which a panel is embedded with the panel instance.
     */
    public static class EmbeddedRichDialog {
        private String fName;
        private IRichDialogPanel fPanel;

        public EmbeddedRichDialog(String name, IRichDialogPanel value) {
            fName = name;
            fPanel = value;
        }

        public String getName() {
            return fName;
        }

        public IRichDialogPanel getPanel() {
            return fPanel;
        }

        public IRichDialogPanelAPI getPanelAPI() {
            return fPanel.getPanelAPI();
        }

        public IRichDialog getRichDialog()
        {
            // The descriptor comes from the panel API's adapter. getRichDialog is called on it
            // without a null check.
            IRichDialogPanelDescriptor desc = fPanel.getPanelAPI().
                getAdapter(IRichDialogPanelDescriptor.class);
            return desc.getRichDialog();
        }
    }

    /**
	 * Build a process start path for an event start element
	 * 
	 * @param richDialog
	 *            The rich dialog containing the process which contains the
	 *            event start.
	 * @param eventStartProcessName
	 *            The name of the event start element whose path should be
	 *            created
	 * @return The created path or <code>null</code> if no event start element
	 *         with the given name can be found.
	 */
    public static ProcessStartPath createAbsoluteProcessStartPath(IUserDialog richDialog, String eventStartProcessName)
    {
        // Collects the event start elements of the dialog's process and matches them by visible
        // name, case-sensitively. The first match's guid is joined to the process identifier as
        // "processId/guid" and paired with the project's process model version. The wrapper is
        // assumed to be a DataWrapperNode.
        IProcess process = ProcessNavigationUtil.getProcess(richDialog.getProcess().getModel());
        IIvyProject ivyProject = (IIvyProject) richDialog.getAdapter(IIvyProject.class);
        String richDialogProcessId = process.getIdentifier();
        List<ZObject> eventStarts = ProcessUtil.collectZObjects(
            process, ClassFinderAssistant.getInstance().richDialogEventStartZClass);
        for (ZObject eventStart : eventStarts)
        {
            if (eventStart.getField().getVisibleName().equals(eventStartProcessName))
            {
                DataWrapperNode<?> dataWrapper = (DataWrapperNode<?>) DataWrapperFactory.createDataWrapper(eventStart, ivyProject);
                String processStartGuid = dataWrapper.getNameInfoExtended().getGuid();
                String path = richDialogProcessId+"/"+processStartGuid;
                return new ProcessStartPath(ivyProject.getProcessModelVersion(), path);
            }
        }
        return null;
    }

	public final static Logger getRuntimeLog()
	{
		// The runtime log comes from request metadata, for the rich dialog category.
		return MetaData.getRuntimeLog(RuntimeLogCategory.RICH_DIALOG);
	}

	public static String createProcessStartGuid(ZObject startElement)
	{
		// Compute "processstart reference": <process id>/<element guid>
		Object object = startElement.getAdapter(IProcess.class);
		// Returns null when the element does not adapt to IProcess, or when its wrapper is not one
		// of the four rich dialog start kinds: event, method, init or broadcast. The Ivy project
		// is found through the process storage's Eclipse project.
		if (object instanceof IProcess)
		{
			IProcess ivyProcess = (IProcess) object;
	        String processId = ivyProcess.getIdentifier();
	        IProject project = ivyProcess.getStorage().getProject();
	        IIvyProject ivyProject = project.getAdapter(IIvyProject.class);

	        DataWrapper<?> wrapper = DataWrapperFactory.createDataWrapper(startElement, ivyProject);
			if (wrapper instanceof DataWrapperRichDialogEventStart ||
				wrapper instanceof AbstractDataWrapperRichDialogMethodStart.DataWrapperRichDialogMethodStart ||
				wrapper instanceof AbstractDataWrapperRichDialogMethodStart.DataWrapperRichDialogInitStart ||
				wrapper instanceof DataWrapperRichDialogBroadcastStart)
			{
				String elementGuid = ((DataWrapperNode<?>)wrapper).getNameInfoExtended().getGuid();
				return processId + "/" + elementGuid;
			}
		}
		return null;
	}

	/**
	 * Check if the data class is a rich dialog data class.
	 *
	 * @param dataClass
	 *            Data class name
	 * @return <b>true</b> if it is a rich dialog data class
	 */
	public static boolean isRichDialogDataClass(String dataClass)
	{
    	// The class must be named after the last package segment plus "Data". For example
    	// "a.b.Login.LoginData" gives true. A name with no package, such as "LoginData", splits
    	// into one part and gives false.
    	String[] parts = dataClass.split("\\."); //$NON-NLS-1$
    	if (parts.length >= 2)
    	{
    		String lastPackageName = parts[parts.length - 2];
    		String className = parts[parts.length - 1];
    		return className.equals(lastPackageName + "Data"); //$NON-NLS-1$
    	}
    	return false;
	}

	/**
	 * Check if the data class is a rich dialog data class.
	 *
	 * @param dataClass
	 *            Data class
	 * @return <b>true</b> if it is a rich dialog data class
	 */
	public static boolean isRichDialogDataClass(IDataClass dataClass)
    {
    	assert dataClass != null : "parameter dataClass must not be null."; //$NON-NLS-1$
    	String className = dataClass.getSimpleName();
    	// The namespace may be a full dotted package and is cut down to its last segment. For
    	// example namespace "a.b.Login" with simple name "LoginData" gives true. A null namespace
    	// gives false.
    	String lastPackageName = dataClass.getNamespace();

    	assert className != null : "parameter className must not be null."; //$NON-NLS-1$

    	if (lastPackageName == null)
        {
        	// no package
        	return false;
        }
    	if(lastPackageName.contains("."))
    	{
    		// We take always the simple package name of the namespace
    		int lastIndexOfPackageSeparator = lastPackageName.lastIndexOf('.');
    		lastPackageName =  lastPackageName.substring(lastIndexOfPackageSeparator+1);
    	}
    	return className.equals(lastPackageName + "Data"); //$NON-NLS-1$
    }

    /**
     * Gets the applet root panel display.
     *  
     * @return The applet root panel display in current context, or
     * <code>null</code> if none is found. <br>
     * It will search for an applet panel in Ulc frame objects.
     */
    public static IRootPanelDisplay getAppletRootPanelDisplay()
    {
    	// Returns the first top-level frame that is a rich application window in APPLET state.
    	// Windows owned by frames are not searched.
    	for (ULCFrame frame : ULCFrame.getFrames())
		{
			if(frame instanceof IRichApplicationWindow)
			{
				IRichApplicationWindow appWindow = (IRichApplicationWindow) frame;
				if (appWindow.getWindowState() == WindowState.APPLET)
				{
					return appWindow;
				}
			}
		}
    	return null;
    }

    /**
     * Check if the visual-editor environment is active.
     *
     * @return boolean <br>
     * True if is running in visual-editor enviroment, else false.
     */
    public static boolean isRunningInVisualEditor()
    {
    	// The absence of a current request is taken to mean the visual editor environment. Any
    	// current request gives false.
    	if(MetaData.getRequest() == null)
		{
			return true;
		}

		return false;
   }
}
