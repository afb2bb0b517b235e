/*
 * Computes a Euclidean distance entirely in the constructor. Both strings are cleaned, split on
 * whitespace and stripped of their first token, and the remaining numbers are paired in order.
 * getValue returns the stored result.
 */
package distances;

import java.util.StringTokenizer;

public class EuclidianDistance extends Distance {

    public EuclidianDistance(String firstImage, String secondImage) {
        String fuzzyColorHistPrefix = "fuzzycolorhist";

        // Cleanup removes every "fuzzycolorhist", turns each "z" into a space and removes
        // "scalablecolor;0;64;", so those text parts never reach Double.valueOf.
        StringTokenizer firstImageSt = new StringTokenizer(firstImage.replace(fuzzyColorHistPrefix, "").replace("z", " ").replace("scalablecolor;0;64;", ""));
        StringTokenizer secondImageSt = new StringTokenizer(secondImage.replace(fuzzyColorHistPrefix, "").replace("z", " ").replace("scalablecolor;0;64;", ""));
        double sum = 0;

        //skip the first token
        firstImageSt.nextElement();
        // Skipping throws NoSuchElementException if a cleaned string has no tokens.
        secondImageSt.nextElement();

        //Compute the distance
        while (firstImageSt.hasMoreElements()) {
            // The loop follows the first string's token count. Extra tokens in the second string
            // are ignored, fewer tokens raise NoSuchElementException, and a non-numeric token
            // raises NumberFormatException.
            sum += Math.pow(Double.valueOf(firstImageSt.nextElement().toString()) - Double.valueOf(secondImageSt.nextElement().toString()), 2);
        }

        distance = (Math.sqrt(sum));
    }

    @Override
    public double getValue() {
        return distance;
    }

    public static void main(String[] args) {
        // Tokens 2,7 against 1,4 give sqrt(1 + 9) ≈ 3.162.
        EuclidianDistance a1 = new EuclidianDistance("a 2 7", "a 1 4");
        System.out.println(a1.getValue());
    }
}
