// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import com.solvozo.base.server.ICellComponent;

/** A component that renders cells of tables, lists, trees and combo boxes. */
public interface IRendererComponent extends ICellComponent
{
}
