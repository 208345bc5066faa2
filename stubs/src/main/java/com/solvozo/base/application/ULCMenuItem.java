// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

public class ULCMenuItem extends com.solvozo.base.application.ULCAbstractButton
{
}
