package dataSources;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import org.apache.lucene.index.IndexWriter;

//gives as output a list of images
public abstract class _DataSource {

    //Hier wird ein konstruktor gemacht, der den Pfad nimmt, wo sich der Index befindet
    public _DataSource(String pathOfTheContent, String feature) {
    }

    //inputPicture: a specific Image, numberOfHits: the number of desired images
    public abstract LinkedList<_ResultTuple> searchFor(String inputPicture, int numberOfHits);

    /**
     * Rolls back an index build that did not finish and removes its folder, so that the next data
     * source on the same images builds the index again.
     */
    static void discardIndex(IndexWriter writer, File indexFolder) {
        try {
            writer.rollback();
        } catch (IOException e) {
            System.err.println("IO-Exception: " + e);
        }
        for (File indexFile : indexFolder.listFiles())
            indexFile.delete();
        indexFolder.delete();
    }
}
