/*
 * Computes a LIRE FCTH descriptor for one image file when built. getDistanceTo builds another FCTH
 * from a second path and returns the Euclidean distance between both string forms, while the
 * weight is only stored.
 */
package features;

import distances.EuclidianDistance;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 *
 * @see net.semanticmetadata.lire.imageanalysis.FCTH
 */
public class FCTH extends _Feature {

    private net.semanticmetadata.lire.imageanalysis.FCTH fc = null;

    public FCTH(String Path, double weight) {
        this.weight = weight;
        this.fc = new net.semanticmetadata.lire.imageanalysis.FCTH();
        try {
            // The IOException is caught and printed, so a bad path yields an object without an
            // extracted descriptor.
            fc.extract(ImageIO.read(new File(Path)));
        } catch (IOException ex) {
            System.err.println("The path of the new input image (" + Path + ") seems to be incorrect.");
        }
    }

    /**
     * The inherited weight stays 0.
     */
    public FCTH(String Path) {
        this.fc = new net.semanticmetadata.lire.imageanalysis.FCTH();
        try {
            fc.extract(ImageIO.read(new File(Path)));
        } catch (IOException ex) {
            System.err.println("The path of the new input image (" + Path + ") seems to be incorrect.");
        }
    }

    @Override
    public double getDistanceTo(String picturePath) {
        // Each call reads and extracts the other file anew; nothing is cached between calls, and
        // the temporary's weight of 0 is never used.
        EuclidianDistance ret = new EuclidianDistance(fc.getStringRepresentation(), new FCTH(picturePath, 0).getValue());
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
        return "FCTH";
    }

    @Override
    public String getValue() {
        return fc.getStringRepresentation();
    }
}
