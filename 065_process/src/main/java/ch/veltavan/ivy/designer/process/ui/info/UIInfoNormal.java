/*
 * Empty abstract UIInfo subclass, the sibling of UIInfoBuffered, adding no behaviour.
 */
package ch.veltavan.ivy.designer.process.ui.info;

public abstract class UIInfoNormal extends UIInfo
{
}
