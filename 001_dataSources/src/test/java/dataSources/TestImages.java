/*
 * The same folder, count and seed always give the same files, named img00, img01 and so on by
 * index, each with seven random ovals.
 */
package dataSources;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

/** Writes small random JPEGs for the tests. */
public class TestImages {

    public static void write(File dir, int count, long seed) throws IOException {
        Random random = new Random(seed);
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            BufferedImage image = new BufferedImage(48, 40, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            for (int k = 0; k < 7; k++) {
                g.setColor(new Color(random.nextInt(0xFFFFFF)));
                // The ovals start up to 10 pixels outside the 48 by 40 image and measure 10 to 49
                // pixels, so some of them are clipped.
                g.fillOval(random.nextInt(48) - 10, random.nextInt(40) - 10, 10 + random.nextInt(40), 10 + random.nextInt(40));
            }
            ImageIO.write(image, "jpg", new File(dir, String.format("img%02d.jpg", i)));
        }
    }

    /** The number of files this process holds open. */
    public static int openFiles() {
        // This works only where /proc exists; it counts the entries of the process's descriptor
        // folder.
        return new File("/proc/self/fd").list().length;
    }
}
