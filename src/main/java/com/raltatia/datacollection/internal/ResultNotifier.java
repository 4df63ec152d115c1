/*
 * A Runnable that performs every shared measurement and combines the non-null results into one
 * MeasurementResult named "ui-update-measurement". It stores that result on the controller and
 * pushes a UiFieldsForOs built from it to each registered listener.
 */
package com.raltatia.datacollection.internal;

import com.raltatia.datacollection.internal.uitranslators.MeasurementTranslator;
import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;
import com.raltatia.datacollection.internal.uitranslators.UiListener;
import com.raltatia.datacollection.measurements.MeasurementResult;
import com.raltatia.datacollection.measurements.results.ResultMeasurement;

final class ResultNotifier
        implements Runnable
{
    private final MeasurementController controller;

    ResultNotifier(MeasurementController controller)
    {
        this.controller = controller;
    }

    @Override
    public final void run()
    {
        for (ResultMeasurement measurement : MeasurementController.measurements)
        {
            // Every measurement is performed before any result is read; null is the argument each
            // time.
            measurement.perform(null);
        }
        MeasurementResult.Builder builder = new MeasurementResult.Builder();
        for (ResultMeasurement measurement : MeasurementController.measurements)
        {
            // Measurements that produced no result are left out rather than added as null.
            if (measurement.getResult() != null) {
                builder.add(measurement.getResult());
            }
        }
        builder.name = "ui-update-measurement";
        // Stored before listeners run, so a listener reading controller.result sees this pass.
        controller.result = builder.build();
        // A single UiFieldsForOs instance is handed to all listeners.
        UiFieldsForOs uiFields = new UiFieldsForOs(new MeasurementTranslator(controller.result));
        for (UiListener listener : controller.listeners)
        {
            listener.onUiFieldsUpdated(uiFields);
        }
    }
}
