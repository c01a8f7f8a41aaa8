/*
 * Lists ten alignments: none, plus every x/y pairing of Min, Mid and Max.
 */
package unnamed;

/**
 * The preserveAspectRatio alignments.
 */
public enum AspectAlignment {
    none, xMinYMin, xMidYMin, xMaxYMin, xMinYMid, xMidYMid, xMaxYMid, xMinYMax, xMidYMax, xMaxYMax
}
