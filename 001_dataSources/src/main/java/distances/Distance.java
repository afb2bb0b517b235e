/*
 * Base for distance measures. Subclasses store their result in distance, which starts at -1, and
 * return it from getValue.
 */
package distances;

public abstract class Distance {

    protected double distance = -1;

    //------------------ getter -------------------//
    public abstract double getValue();
}
