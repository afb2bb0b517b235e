/*
 * Extracts a LIRE ScalableColor descriptor from an image file at construction. getDistanceTo
 * compares it with a descriptor freshly extracted from another path by Euclidean distance on their
 * string forms. The getter and setter only read and write the inherited weight.
 */
package features;

import distances.EuclidianDistance;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 *
 * @see net.semanticmetadata.lire.imageanalysis.ScalableColor
 */
public class ScalableColor extends _Feature {

    private net.semanticmetadata.lire.imageanalysis.ScalableColor CH = null;

    public ScalableColor(String Path, double weight) {
        this.weight = weight;
        this.CH = new net.semanticmetadata.lire.imageanalysis.ScalableColor();
        try {
            // Read errors print a message and are not propagated, so the object may hold no
            // extracted data.
            CH.extract(ImageIO.read(new File(Path)));
        } catch (IOException ex) {
            System.err.println("The path of the new input image (" + Path + ") seems to be incorrect.");
        }
    }

    /**
     * Without a weight argument the weight stays 0.
     */
    public ScalableColor(String Path) {
        this.CH = new net.semanticmetadata.lire.imageanalysis.ScalableColor();
        try {
            CH.extract(ImageIO.read(new File(Path)));
        } catch (IOException ex) {
            System.err.println("The path of the new input image (" + Path + ") seems to be incorrect.");
        }
    }

    @Override
    public double getWeight() {
        return this.weight;
    }

    @Override
    public boolean setWeight(double weight) {
        this.weight = weight;
        return true;
    }

    @Override
    public String getName() {
        return "ScalableColor";
    }

    @Override
    public double getDistanceTo(String picturePath) {
        // EuclidianDistance removes any "scalablecolor;0;64;" from both strings before tokenizing,
        // so these strings are parsed after that cleanup, and the new ScalableColor is built with
        // weight 0 just to get its string.
        EuclidianDistance ret = new EuclidianDistance(this.CH.getStringRepresentation(), new ScalableColor(picturePath, 0).getValue());
        return ret.getValue();
    }

    @Override
    public String getValue() {
        return this.CH.getStringRepresentation();
    }
}
