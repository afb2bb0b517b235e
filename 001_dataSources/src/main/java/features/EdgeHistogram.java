/*
 * Turns an image file into a LIRE EdgeHistogram descriptor in its constructor and offers Euclidean
 * comparison against any other image path by re-extracting that image and comparing string forms.
 * The getter and setter only touch the inherited weight field, and the setter always returns true.
 */
package features;

import distances.EuclidianDistance;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 *
 * @see net.semanticmetadata.lire.imageanalysis.EdgeHistogram
 */
public class EdgeHistogram extends _Feature {

    private net.semanticmetadata.lire.imageanalysis.EdgeHistogram EH = null;

    public EdgeHistogram(String Path, double weight) {
        this.weight = weight;
        this.EH = new net.semanticmetadata.lire.imageanalysis.EdgeHistogram();
        try {
            // Read failures print a message and are not rethrown.
            EH.extract(ImageIO.read(new File(Path)));
        } catch (IOException ex) {
            System.err.println("The path of the new input image (" + Path + ") seems to be incorrect.");
        }
    }

    /**
     * Weight keeps its default of 0 here.
     */
    public EdgeHistogram(String Path) {
        EH = new net.semanticmetadata.lire.imageanalysis.EdgeHistogram();
        try {
            EH.extract(ImageIO.read(new File(Path)));
        } catch (IOException ex) {
            System.err.println("The path of the new input image (" + Path + ") seems to be incorrect.");
        }
    }

    @Override
    public double getWeight() {
        return weight;
    }

    @Override
    public boolean setWeight(double newWeight) {
        weight = newWeight;
        return true;
    }

    @Override
    public String getName() {
        return "EdgeHistogram";
    }

    @Override
    public double getDistanceTo(String picturePath) {
        // EuclidianDistance loops over this object's tokens, so the other image's string needs at
        // least as many tokens or the call throws NoSuchElementException.
        EuclidianDistance ret = new EuclidianDistance(EH.getStringRepresentation(), new EdgeHistogram(picturePath, 0).getValue());
        return ret.getValue();
    }

    @Override
    public String getValue() {
        return EH.getStringRepresentation();
    }
}
