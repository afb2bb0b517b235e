/*
 * Builds a LIRE Gabor texture descriptor from an image file in the constructor. getDistanceTo
 * builds a second one from another path and returns the Euclidean distance between the two string
 * forms. The weight is a stored value that the getter and setter pass through.
 */
package features;

import distances.EuclidianDistance;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 *
 * @see net.semanticmetadata.lire.imageanalysis.Gabor
 */
public class Gabor extends _Feature {

    private net.semanticmetadata.lire.imageanalysis.Gabor ga = null;

    public Gabor(String Path, double weight) {
        this.weight = weight;
        ga = new net.semanticmetadata.lire.imageanalysis.Gabor();
        try {
            // A failed read is only printed to stderr; construction finishes without an extracted
            // image.
            ga.extract(ImageIO.read(new File(Path)));
        } catch (IOException ex) {
            System.err.println("The path of the new input image (" + Path + ") seems to be incorrect.");
        }
    }

    /**
     * Weight is left at the inherited 0.
     */
    public Gabor(String Path) {
        ga = new net.semanticmetadata.lire.imageanalysis.Gabor();
        try {
            ga.extract(ImageIO.read(new File(Path)));
        } catch (IOException ex) {
            System.err.println("The path of the new input image (" + Path + ") seems to be incorrect.");
        }
    }

    @Override
    public double getDistanceTo(String picturePath) {
        // Both strings go into EuclidianDistance, which drops the first token of each; for
        // remaining values 2,7 and 1,4 it returns sqrt(1 + 9) ≈ 3.162.
        EuclidianDistance ret = new EuclidianDistance(ga.getStringRepresentation(), new Gabor(picturePath, 0).getValue());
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
        return "Gabor";
    }

    @Override
    public String getValue() {
        return ga.getStringRepresentation();
    }
}
