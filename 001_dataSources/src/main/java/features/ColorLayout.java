/*
 * Reads an image file into a LIRE ColorLayout descriptor at construction, and getValue returns its
 * string form. getDistanceTo extracts the same descriptor from a second file and measures the
 * Euclidean distance between the two strings.
 */
package features;

import distances.EuclidianDistance;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 *
 * @see net.semanticmetadata.lire.imageanalysis.ColorLayout
 */
public class ColorLayout extends _Feature {

    private net.semanticmetadata.lire.imageanalysis.ColorLayout CL = null;

    public ColorLayout(String Path, double weight) {
        this.weight = weight;
        this.CL = new net.semanticmetadata.lire.imageanalysis.ColorLayout();
        try {
            // An IOException is reported on stderr and swallowed, so callers get an object even
            // when the path was wrong.
            CL.extract(ImageIO.read(new File(Path)));
        } catch (IOException ex) {
            System.err.println("The path of the new input image (" + Path + ") seems to be incorrect.");
        }
    }

    /**
     * Without a weight argument the inherited weight remains 0.
     */
    public ColorLayout(String Path) {
        this.CL = new net.semanticmetadata.lire.imageanalysis.ColorLayout();
        try {
            CL.extract(ImageIO.read(new File(Path)));
        } catch (IOException ex) {
            System.err.println("The path of the new input image (" + Path + ") seems to be incorrect.");
        }
    }

    @Override
    public double getDistanceTo(String picturePath) {
        // The temporary ColorLayout gets weight 0 because only its string is used.
        // EuclidianDistance skips each string's first token before comparing.
        EuclidianDistance ret = new EuclidianDistance(CL.getStringRepresentation(), new ColorLayout(picturePath, 0).getValue());
        return ret.getValue();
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
        return "ColorLayout";
    }

    @Override
    public String getValue() {
        return this.CL.getStringRepresentation();
    }
}
