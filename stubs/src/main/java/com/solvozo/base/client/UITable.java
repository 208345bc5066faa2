// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

public class UITable extends com.solvozo.base.client.UIComponent
{
}
