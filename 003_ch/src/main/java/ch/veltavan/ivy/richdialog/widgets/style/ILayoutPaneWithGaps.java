package ch.veltavan.ivy.richdialog.widgets.style;

/**
 * Interfaces which allows to specify style properties of a layoutpane with horizontal and vertical gap
 */
public interface ILayoutPaneWithGaps extends IStylableWidget {

    /**
     * Horizontal gap between the items of the layout pane
     * @return gap
     */
	int getHgap();
	
    /**
     * Horizontal gap between the items of the layout pane
     * @param gap gap
     */
	void setHgap(int gap);
	
    /**
     * Vertical gap between the items of the layout pane
     * @return gap
     */
	int getVgap();
	
    /**
     * Vertical gap between the items of the layout pane
     * @param gap gap
     */
	void setVgap(int gap);
	
}
