package dataSources;

/**
 * Pairs an image path with its similarity coefficient.
 */
public class _ResultTuple {
    //Image's path.
    private String imagePath;
    //Similarity coefficient of the image.
    private double similarityCoefficient;

    //Constructor
    public _ResultTuple(String imagePath, double similarityCoefficient) {
        //Assign values.
        this.imagePath = imagePath;
        // The coefficient is stored as passed, with no range check. Both setters overwrite their
        // field every time and always return true, so the result cannot signal a rejected value.
        this.similarityCoefficient = similarityCoefficient;
    }
    
    //Set image's path
    public boolean setImagePath(String newImagePath){
        //Assign new values.
        imagePath = newImagePath;
        //Always returns true.
        return true;
    }
    
    //Set similarity coefficient
    public boolean setSimilarityCoefficient(double newSimilarityCoefficient){
        //Assign new values.
        similarityCoefficient = newSimilarityCoefficient;
        //Always returns true.
        return true;
    }
    
    //Return similarity coefficient
    public double getSimilarityCoefficient(){
        //return similarityCoefficient.
        return similarityCoefficient;
    }
    
    //Return image's path.
    public String getImagePath(){
        //return imagePath.
        return this.imagePath;
    }
}
