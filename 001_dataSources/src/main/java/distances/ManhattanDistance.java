/*
 * Sums the absolute differences of paired numeric tokens from two whitespace-separated strings.
 * The sum is computed once in the constructor, with no text cleanup, after each string's first
 * token is dropped.
 */
package distances;

import java.util.StringTokenizer;

public class ManhattanDistance extends Distance {

    public ManhattanDistance(String firstImage, String secondImage) {
        StringTokenizer firstImageSt = new StringTokenizer(firstImage);
        StringTokenizer secondImageSt = new StringTokenizer(secondImage);
        double sum = 0;

        //skip the first token
        firstImageSt.nextElement();
        secondImageSt.nextElement();

        //compute the distance
        while (firstImageSt.hasMoreElements()) {
            // Pairs follow the first string's token count, so a shorter second string throws
            // NoSuchElementException.
            sum += Math.abs(Double.valueOf(firstImageSt.nextElement().toString()) - Double.valueOf(secondImageSt.nextElement().toString()));
        }
        distance = sum;
    }

    @Override
    public double getValue() {
        return distance;
    }

    public static void main(String[] args) {
        // Prints |2 - 1| + |7 - 4| = 4.0.
        ManhattanDistance a1 = new ManhattanDistance("a 2 7", "a 1 4");
        System.out.println(a1.getValue());
    }
}
