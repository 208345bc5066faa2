package ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection;

import org.eclipse.jface.text.ITextSelection;
import org.w3c.dom.Node;

/**
 * Interface that wrap text zone (containing text Node) or element zone<br>
 * Compatible with only part of ITextSeleciton that used in PD 
 *
 */
public interface ICommonSelection extends ITextSelection
{
    /**
     * Implementations may return null here, as EmptyElementSelection always does.
     */
    public Node getStartContainer();
    public Node getEndContainer();
    public int getIndexOffset();
}
