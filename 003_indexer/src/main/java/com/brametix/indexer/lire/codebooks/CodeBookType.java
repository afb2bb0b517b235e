/*
 * Six named codebook constants, with no fields or behaviour of their own.
 */
package com.brametix.indexer.lire.codebooks;

public enum CodeBookType
{
    CvSURF32, CvSURF128, CvSURF512, SIMPLEdetCVSURFCEDD32, SIMPLEdetCVSURFCEDD128, SIMPLEdetCVSURFCEDD512
}
