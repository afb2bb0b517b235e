package features;

import distances.Distance;

import java.util.LinkedList;

/**
 * _Feature is a super class for all the features that would be defined.
 * Each feature wraps a LIRE feature extracted from an image.
 */
public abstract class _Feature {

    /**
     * Weight applied to this feature.
     */
    public double weight = 0;
    /**
     * Best weight found so far for this feature.
     */
    public double bestWeight = 0;
    /**
     * Distances that can be used with this feature.
     *
     * @see distances.Distance
     */
    private LinkedList<Distance> availableDistances = new LinkedList<Distance>();
    //------------- abstract method ----------------//

    /**
     * This method permit to know the distance between the input image and the 
     * one to compare
     * @param picturePath the sources information
     * @return the distance between the input image and the image to compare
     */
    public abstract double getDistanceTo(String picturePath);

    /**
     * Getter of the weight.
     *
     * @return the weight of the feature
     */
    public abstract double getWeight();

    /**
     * The setter of a new weight
     *
     * @param newWeight
     * @return true if the weight has been updated properly, false instead
     */
    public abstract boolean setWeight(double newWeight);

    /**
     * Return the name of the LIRE class, it is very useful to check the
     * consistent and to debug the software
     *
     * @return the name of the LIRE current LIRE class
     */
    public abstract String getName();

    /**
     * Provide the LIRE String representation of the current feature to be
     * stored
     * @return the LIRE string representation of the feature
     */
    public abstract String getValue();

    /**
     * The getter of the available distances
     *
     * @return the current distances
     */
    public LinkedList<Distance> getAvailableDistances() {
        // Returns the live list, not a copy, so changes made through it alter this feature's
        // distances. The field is private, so this getter is the only way to fill the list, which
        // starts empty.
        return this.availableDistances;
    }

    /**
     * Return the distance if the parameters is corresponding to a distance
     *
     * @param i the index of the distance
     * @return the active current distance
     */
    public Distance getAvailableDistances(int i) {
        // LinkedList.get walks the nodes and throws IndexOutOfBoundsException when i is negative
        // or not below the size.
        return this.availableDistances.get(i);
    }

    /**
     * Check if it is empty
     *
     * @return a boolean value
     */
    public boolean isAvailableDistancesEmpty() {
        // Stays true until a caller adds through getAvailableDistances().
        return this.availableDistances.isEmpty();
    }
}
