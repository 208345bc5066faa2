/*
 * Sets both valency bounds of one class through the static ZClassManager.setValency. ZFacade
 * checks the connection count of each path against these bounds.
 */
package ch.veltavan.ivy.components;

public class ZFValencyCommand extends ZFClassCommand {

    private final int minValency;
    private final int maxValency;

    public ZFValencyCommand(ZClass cl, int _minValency, int _maxValency, ZFacade zf) {
        super(cl, zf);
        minValency = _minValency;
        maxValency = _maxValency;
    }

    @Override
    public String toString() {
        return "ZFValencyCommand(" + getZClass() + "[" + minValency + "," + maxValency + "])";
    }

    @Override
    protected void performExecute() {
        ZClassManager.setValency(getZClass(), minValency, maxValency);
    }

}
