/*
 * Extracts a LIRE CEDD descriptor from an image file when constructed and compares it with another
 * image's descriptor by Euclidean distance over their string forms. Weight is kept in the
 * inherited field and only read or written by the getter and setter.
 */
package features;

import distances.EuclidianDistance;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 *
 * @see net.semanticmetadata.lire.imageanalysis.CEDD
 */
public class CEDD extends _Feature {

    private net.semanticmetadata.lire.imageanalysis.CEDD ce;

    public CEDD(String Path, double weight) {
        this.weight = weight;
        this.ce = new net.semanticmetadata.lire.imageanalysis.CEDD();
        try {
            // If reading fails, the error is printed and construction still completes, leaving the
            // descriptor unextracted.
            ce.extract(ImageIO.read(new File(Path)));
        } catch (IOException ex) {
            System.err.println("The path of the new input image (" + Path + ") seems to be incorrect.");
        }
    }

    /**
     * Weight stays at the inherited default of 0.
     */
    public CEDD(String Path) {
        ce = new net.semanticmetadata.lire.imageanalysis.CEDD();
        try {
            ce.extract(ImageIO.read(new File(Path)));
        } catch (IOException ex) {
            System.err.println("The path of the new input image (" + Path + ") seems to be incorrect.");
        }
    }

    @Override
    public double getDistanceTo(String picturePath) {
        // Builds a second CEDD from the given path on each call, so every comparison re-reads that
        // file; its weight of 0 plays no part.
        EuclidianDistance ret = new EuclidianDistance(ce.getStringRepresentation(), new CEDD(picturePath, 0).getValue());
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
        return "CEDD";
    }

    @Override
    public String getValue() {
        return ce.getStringRepresentation();
    }
}
