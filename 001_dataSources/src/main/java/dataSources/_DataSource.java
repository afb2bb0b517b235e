package dataSources;

import java.util.LinkedList;

//gives as output a list of images
public abstract class _DataSource {

    //Hier wird ein konstruktor gemacht, der den Pfad nimmt, wo sich der Index befindet
    public _DataSource(String pathOfTheContent, String feature) {
    }

    //inputPicture: a specific Image, numberrHits: the number of desired images
    public abstract LinkedList<_ResultTuple> searchFor(String inputPicture, int numberrHits);
}
