/*
 * Wraps a LIRE SimpleColorHistogram extracted from an image file when the object is constructed.
 * getValue yields the library's string form, and getDistanceTo measures the Euclidean distance
 * between that string and the string of a histogram freshly extracted from another path. The
 * weight is stored but not used in the distance.
 */
package features;

import distances.EuclidianDistance;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 *
 * @see net.semanticmetadata.lire.imageanalysis.SimpleColorHistogram
 */
public class SimpleColorHistogram extends _Feature {

    private net.semanticmetadata.lire.imageanalysis.SimpleColorHistogram sch = null;

    public SimpleColorHistogram(String Path, double weight) {
        this.weight = weight;
        this.sch = new net.semanticmetadata.lire.imageanalysis.SimpleColorHistogram();
        try {
            // An unreadable path is reported on stderr and swallowed, leaving the histogram
            // unextracted.
            sch.extract(ImageIO.read(new File(Path)));
        } catch (IOException ex) {
            System.err.println("The path of the new input image (" + Path + ") seems to be incorrect.");
        }
    }

    /**
     * The inherited weight keeps its default of 0.
     */
    public SimpleColorHistogram(String Path) {
        this.sch = new net.semanticmetadata.lire.imageanalysis.SimpleColorHistogram();
        try {
            sch.extract(ImageIO.read(new File(Path)));
        } catch (IOException ex) {
            System.err.println("The path of the new input image (" + Path + ") seems to be incorrect.");
        }
    }

    @Override
    public double getDistanceTo(String picturePath) {
        // Before splitting, EuclidianDistance removes every "fuzzycolorhist", turns each "z" into
        // a space and skips the first token. The other file is re-read on every call.
        EuclidianDistance ret = new EuclidianDistance(this.sch.getStringRepresentation(), new SimpleColorHistogram(picturePath, 0).getValue());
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
        return "SimpleColorHistogram";
    }

    @Override
    public String getValue() {
        return this.sch.getStringRepresentation();
    }
}
