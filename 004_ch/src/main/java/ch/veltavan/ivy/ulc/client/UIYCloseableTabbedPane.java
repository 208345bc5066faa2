/*
 * Closeable tabbed pane wired into container enabling and validation through UIYContainerHelper,
 * the same way as the other container widgets. Before its basic object is built it sets a
 * tabbed-pane opacity default when the active look and feel's ID starts with "synthetica". The
 * real rich container context comes from the first creation argument and replaces a temporary one.
 */
package ch.veltavan.ivy.ulc.client;

import ch.veltavan.util.annotation.FeaturePatch;

import com.valnevo.ulc.community.closeabletabbedpane.client.UICloseableTabbedPane;
import com.solvozo.base.client.UIComponent;
import com.solvozo.base.client.util.IEnablingSource;
import com.solvozo.base.client.util.IEnablingTarget;

import javax.swing.UIManager;

public class UIYCloseableTabbedPane extends UICloseableTabbedPane implements IEnablingSource, IYContainer {

        private IYContainerContext fRichContainerContext = new UIYTemporaryRichContainerContext();
        /**
         * Per-instance flag: it stops one pane from putting the setting twice, but UIManager.put
         * writes a global default, so each new pane writes it again.
         */
        private boolean modifiedSyntheticaProperties = false;

        @Override
        @FeaturePatch(description = "Synthetica does not keep explicitly set background colors on embedded panels, but this is needed sometimes (e.g. for title panels)")
        protected Object createBasicObject(Object[] arguments) {
                // The lowercase ID check matches any look and feel whose ID begins with
                // "synthetica"; the default is in place before super.createBasicObject builds the
                // tabbed pane.
                if (UIManager.getLookAndFeel().getID().toLowerCase().startsWith("synthetica") && !modifiedSyntheticaProperties) {
                    UIManager.put("Synthetica.tabbedPane.keepOpacity", true);
            modifiedSyntheticaProperties = true;
                }
            
                Object basicObject = super.createBasicObject(arguments);
                // Checked only after the superclass has run; the argument must also be a
                // UIYDefaultRichContainerContext for the cast below.
                if (arguments[0] == null) {
                        throw new IllegalArgumentException("Parameter arguments[0] must not be null");
                }
                setRichContainerContext((UIYDefaultRichContainerContext) arguments[0]);
                return basicObject;
        }

        protected void addComponent(UIComponent component, Object constraints, int index) {
                super.addComponent(component, constraints, index);
                UIYContainerHelper.addComponent(this, component, constraints, index);
        }

        protected void removeComponent(UIComponent component) {
                super.removeComponent(component);
                UIYContainerHelper.removeComponent(this, component);
        }

        public void addTarget(IEnablingTarget target) {
                UIYContainerHelper.addTarget(this, target);
        }

        public boolean isValid() {
                return UIYContainerHelper.isValid(this);
        }

        public boolean isEnabling() {
                return UIYContainerHelper.isEnabling(this);
        }

        public void removeTarget(IEnablingTarget target) {
                UIYContainerHelper.removeTarget(this, target);
        }

        public void setRichContainerContext(UIYDefaultRichContainerContext richContainerContext) {
                this.fRichContainerContext = UIYContainerHelper.transferTemporaryRichContainerContextState(
                                fRichContainerContext, richContainerContext);
        }

        public IYContainerContext getContainerContext() {
                return fRichContainerContext;
        }

        public void setEnabled(boolean state) {
                // Superclass first, then the helper is called with the same state.
                super.setEnabled(state);
                UIYContainerHelper.setEnabled(this, state);
        }
}
