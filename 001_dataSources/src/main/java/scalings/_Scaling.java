/*
 * Base holder for a scaling value, set by subclasses and read through getValue.
 */
package scalings;

public class _Scaling {
	
	double value;

	public double getValue() {
		return value;
	}
}
