/*
 * Builds one-line debug text for job parameters, bundles and intents, printing a fixed placeholder
 * when the argument is null.
 */
package com.raltatia.datacollection.fields;

import android.app.job.JobParameters;
import android.content.Intent;
import android.os.Bundle;

import java.util.Set;

/**
 * Utilities for constructing clean output.
 */
public final class LogFormatter {

    public static String describeJobParameters(JobParameters jobParameters) {
        if (jobParameters != null) {
            return " JobParameters" + " [ \n"
                    + "Id: " + jobParameters.getJobId()
                    + describeBundle(jobParameters.getTransientExtras());
        } else {
            return "null JobParameters ";
        }
    }

    public static String describeBundle(Bundle bundle) {
        if (bundle != null) {
            StringBuilder builder = new StringBuilder(" Bundle extras: [");
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                // Each entry is appended as " {key:value} ", and a null value prints as "null".
                builder.append(" {").append(key).append(':').append(bundle.get(key)).append("} ");
            }
            return builder.toString();
        } else {
            return "null PersistableBundle ";
        }
    }

    public static String describeIntent(Intent intent) {
        if (intent != null) {
            return " Intent" + " [" + "{action: " + intent.getAction() + "}"
                    + ", " + "{" + describeBundle(intent.getExtras()) + "}" + "]";
        } else {
            return "null Intent ";
        }
    }
}
