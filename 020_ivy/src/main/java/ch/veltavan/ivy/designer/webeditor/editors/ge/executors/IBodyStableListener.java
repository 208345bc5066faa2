package ch.veltavan.ivy.designer.webeditor.editors.ge.executors;

import javafx.scene.web.WebEngine;

/**
 * Listener to process after the page is stable.
 */
public interface IBodyStableListener 
{
	/**
	 * This method is invoked when the page is stable. 
	 * Implementation should apply any task required.
	 * 
	 * @param engine - the current web engine
	 */
    void onStable(WebEngine engine);
}
