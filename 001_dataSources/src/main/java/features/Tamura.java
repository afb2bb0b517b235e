/*
 * Extracts a LIRE Tamura texture descriptor from an image file during construction. getDistanceTo
 * extracts another from a second path and returns the Euclidean distance between both string
 * forms. Weight handling only stores and returns the inherited field.
 */
package features;

import distances.EuclidianDistance;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Tamura extends _Feature {

    private net.semanticmetadata.lire.imageanalysis.Tamura ta = null;

    public Tamura(String Path, double weight) {
        this.weight = weight;
        this.ta = new net.semanticmetadata.lire.imageanalysis.Tamura();
        try {
            // A failed read prints a message and construction still completes, without extracted
            // data.
            ta.extract(ImageIO.read(new File(Path)));
        } catch (IOException ex) {
            System.err.println("The path of the new input image (" + Path + ") seems to be incorrect.");
        }
    }

    /**
     * Weight remains at the inherited 0.
     */
    public Tamura(String Path) {
        this.ta = new net.semanticmetadata.lire.imageanalysis.Tamura();
        try {
            ta.extract(ImageIO.read(new File(Path)));
        } catch (IOException ex) {
            System.err.println("The path of the new input image (" + Path + ") seems to be incorrect.");
        }
    }

    @Override
    public double getDistanceTo(String picturePath) {
        // A temporary Tamura is created per call just for its string, and its weight of 0 is
        // unused. A mismatched token count between the two strings makes EuclidianDistance throw
        // or ignore the extra tokens.
        EuclidianDistance ret = new EuclidianDistance(this.ta.getStringRepresentation(), new Tamura(picturePath, 0).getValue());
        return ret.getValue();
    }

    @Override
    public double getWeight() {
        return this.weight;
    }

    @Override
    public boolean setWeight(double newWeight) {
        this.weight = newWeight;
        return true;
    }

    @Override
    public String getName() {
        return "Tamura";
    }

    @Override
    public String getValue() {
        return ta.getStringRepresentation();
    }
}
