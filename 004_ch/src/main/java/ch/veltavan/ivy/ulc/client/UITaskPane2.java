package ch.veltavan.ivy.ulc.client;

import com.valnevo.ulc.community.ulcswingx.client.UIXTaskPane;

/**
 * Client half of a task pane of a rich dialog (server: ULCXTaskPane2).
 */
public class UITaskPane2 extends UIXTaskPane
{
}
