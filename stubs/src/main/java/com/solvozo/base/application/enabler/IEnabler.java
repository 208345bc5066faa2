// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.enabler;

/** Something whose state can enable other components. */
public interface IEnabler
{
}
