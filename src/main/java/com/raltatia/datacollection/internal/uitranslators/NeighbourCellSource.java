package com.raltatia.datacollection.internal.uitranslators;

/**
 * The serving cell's identity and signal, as the neighbour-cell UI fields read them.
 */
public interface NeighbourCellSource {
    /**
     * In MeasurementTranslator, a number the serving cell lacks reads as -1.
     */
    int getCid();

    int getLac();

    int getPsc();

    int getSignalStrength();

    int getStrengthBars();

    int getStrengthPercent();

    String getNetworkId();

    String getNetworkTypeDetailed();
}
