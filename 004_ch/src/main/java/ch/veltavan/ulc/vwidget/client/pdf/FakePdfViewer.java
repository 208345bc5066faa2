/*
 * Shows a transparent placeholder panel with two centred text lines in place of a PDF viewer.
 * GridBagLayout centres the single inner panel, and that panel's BorderLayout puts one label at
 * the top and the other at the bottom.
 */
package ch.veltavan.ulc.vwidget.client.pdf;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class FakePdfViewer extends JPanel {

    private static final long serialVersionUID = 8791050262770360442L;

    public FakePdfViewer() {
      super(new GridBagLayout());

      JPanel innerPanel = new JPanel(new BorderLayout());
      innerPanel.setOpaque(false);
      
      innerPanel.add(createCenteredLabel("Embedded Pdf Viewer"), BorderLayout.NORTH);
      innerPanel.add(createCenteredLabel("<no preview>"), BorderLayout.SOUTH);
      
      setOpaque(false);
      add(innerPanel);
    }

    /**
     * Labels are made non-opaque, like both panels, so the background behind the placeholder shows
     * through.
     */
    private static JLabel createCenteredLabel(String text) {
      JLabel centeredLabel = new JLabel(text);
      centeredLabel.setHorizontalAlignment(SwingConstants.CENTER);
      centeredLabel.setOpaque(false);
      return centeredLabel;
    }
}
