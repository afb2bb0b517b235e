/*
 * Wraps the LIRE auto color correlogram: the constructor reads an image file and extracts the
 * feature at once, and getValue exposes the library's string form. getDistanceTo compares that
 * string with one freshly extracted from another path through EuclidianDistance. The weight is
 * only stored and returned here.
 */
package features;

import distances.EuclidianDistance;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 *
 * @see net.semanticmetadata.lire.imageanalysis.AutoColorCorrelogram
 */
public class AutoColorCorrelogram extends _Feature {

    /**
     * Holds the extracted feature; both constructors create it, and every later call reads its
     * string form.
     */
    private net.semanticmetadata.lire.imageanalysis.AutoColorCorrelogram AC = null;

    public AutoColorCorrelogram(String Path, double weight) {
        this.weight = weight;
        AC = new net.semanticmetadata.lire.imageanalysis.AutoColorCorrelogram();
        try {
            // On an unreadable file only a message is printed, so the object is built anyway
            // without an extracted image.
            AC.extract(ImageIO.read(new File(Path)));
        } catch (IOException ex) {
            System.err.println("The path of the new input image (" + Path + ") seems to be incorrect.");
        }
    }

    /**
     * Leaves weight at the inherited default of 0.
     */
    public AutoColorCorrelogram(String Path) {
        AC = new net.semanticmetadata.lire.imageanalysis.AutoColorCorrelogram();
        try {
            AC.extract(ImageIO.read(new File(Path)));
        } catch (IOException ex) {
            System.err.println("The path of the new input image (" + Path + ") seems to be incorrect.");
        }
    }

    @Override
    public double getDistanceTo(String picturePath) {
        // The other image is re-read and extracted on each call, with weight 0 since only its
        // string is used. EuclidianDistance then drops the first token of each string and sums the
        // squared differences of the rest.
        EuclidianDistance ret = new EuclidianDistance(AC.getStringRepresentation(), new AutoColorCorrelogram(picturePath, 0).getValue());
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
        return "AutoColorCorrelogram";
    }

    @Override
    public String getValue() {
        return AC.getStringRepresentation();
    }
}
