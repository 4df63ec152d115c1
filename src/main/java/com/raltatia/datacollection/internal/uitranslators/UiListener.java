package com.raltatia.datacollection.internal.uitranslators;

/**
 * Told of the UI fields of each refresh pass.
 */
public interface UiListener {
    void onUiFieldsUpdated(UiFieldsForOs uiFields);
}
