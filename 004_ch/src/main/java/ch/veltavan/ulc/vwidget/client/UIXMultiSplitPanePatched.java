/*
 * Client-side container that creates a JXMultiSplitPanePatched as its basic object and lets
 * callers replace the pane's layout model from a text definition and change its divider size.
 */
package ch.veltavan.ulc.vwidget.client;

import com.solvozo.base.client.UIContainer;

public class UIXMultiSplitPanePatched extends UIContainer
{
    public UIXMultiSplitPanePatched() {
    }

    protected Object createBasicObject(Object[] arguments){
          return new JXMultiSplitPanePatched();
    }

    public JXMultiSplitPanePatched getBasicSplitPane() {
        return (JXMultiSplitPanePatched)getBasicObject();
    }

    @Override
    protected void postInitializeState()
    {
      super.postInitializeState();
    }

    public void setLayout(String layoutDefinition){
        // The definition is parsed into a node tree, which replaces the layout's current model.
        MultiSplitLayoutPatched.Node modelRoot = MultiSplitLayoutPatched.parseModel(layoutDefinition);
        getBasicSplitPane().getMultiSplitLayout().setModel(modelRoot);
    }
    
    public void setDividerSize(int dividerSize){
        getBasicSplitPane().setDividerSize(dividerSize);
        // Revalidating makes the pane lay out again with the new divider width.
        getBasicSplitPane().revalidate();
    }
}
