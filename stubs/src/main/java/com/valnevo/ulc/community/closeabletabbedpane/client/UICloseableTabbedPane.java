// Stand-in for a community add-on of the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.valnevo.ulc.community.closeabletabbedpane.client;

import com.solvozo.base.client.UITabbedPane;

/** Client half of a tabbed pane whose tabs the user can close; a close request is sent to the server. */
public class UICloseableTabbedPane extends UITabbedPane
{
}
