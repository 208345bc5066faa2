package ch.veltavan.ivy.richdialog.testframework.operator;

import com.solvozo.testframework.operator.IComponentChooser;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;

/**
 * Matches a JLabel or JButton whose icon is an ImageIcon by comparing the MD5 hex of its
 * PNG-encoded image with the hash given at construction. Any other component, or an icon of
 * another type, never matches.
 */
public class ComponentByImageChooser implements IComponentChooser {

    private String fHash = null;

    /**
     * creates a new chooser to match {@link JLabel} and {@link JButton} images of expected hash
     * calculated with {@link #calculateImageHash(Image)}
     * 
     * @param hash
     */
    public ComponentByImageChooser(String hash) {
        fHash = hash;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean checkComponent(Component comp) {
        if (JLabel.class.isInstance(comp)) {
            return checkLabelImage((JLabel) comp);
        }
        else if (JButton.class.isInstance(comp)) {
            return checkButtonImage((JButton) comp);
        }
        return false;
    }

    private boolean checkLabelImage(JLabel label) {
        if (label.getIcon() instanceof ImageIcon) {
            return checkImage(((ImageIcon) label.getIcon()).getImage());
        }
        return false;
    }

    private boolean checkButtonImage(JButton button) {
        if (button.getIcon() instanceof ImageIcon) {
            return checkImage(((ImageIcon) button.getIcon()).getImage());
        }
        return false;
    }

    private boolean checkImage(Image image) {
        String hash = calculateImageHash(image);
        System.out.println("found image on label, hash is: '"+hash+"'");
        // The comparison is case-sensitive, so the expected hash must be the lowercase hex that
        // calculateImageHash returns.
        return fHash.equals(calculateImageHash(image));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        return "Matches components with images (e.g. labels and buttons) by a hash of the expected image";
    }

    /**
     * simple MD5 image hashing that this chooser uses to compare the images of labels and buttons.
     * 
     * try this way to get a hash to set as the expectation in the operator:
     * <code>
     * System.out.println(ComponentByImageChooser.calculateImageHash(ImageIO.read(new File(...)))));
     * </code>
     * 
     * @param image the image to calculate the hash for
     * 
     * @return md5hex string in the lower case or <code>null</code> if <code>null</code> image has been passed
     */    
    public static String calculateImageHash(Image image) {
        if (image==null) return null;
        
        // ImageIO.write takes only a RenderedImage, so other images are redrawn onto a new
        // BufferedImage of the icon's size. Wrapping in ImageIcon makes the width and height
        // known. TYPE_INT_RGB has no alpha, so transparent pixels hash as the black the new image
        // starts with.
        if (!BufferedImage.class.isInstance(image)) {
            //for mapped images (e.g. resources that we deliver to ulc) to byte array need to recreate again
            ImageIcon imageIcon = new ImageIcon(image);
            BufferedImage bufferedImage = new BufferedImage(imageIcon.getIconWidth(), imageIcon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics g = bufferedImage.getGraphics();
            g.drawImage(image, 0, 0, imageIcon.getIconWidth(), imageIcon.getIconHeight(), null);
            image = bufferedImage;
        }
        assert BufferedImage.class.isInstance(image) :"buffered image required for processing";
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream(1024);   
            // The hash covers the PNG bytes, not raw pixels, so expected values should come from
            // this same method.
            ImageIO.write((BufferedImage) image,"png",os);
            os.flush();
            return DigestUtils.md5Hex(os.toByteArray());
        }
        catch (IOException ex) {
            //can not happen since we write only to memory
            return null;
        }
        finally {
            IOUtils.closeQuietly(os);
        }
    }

}
