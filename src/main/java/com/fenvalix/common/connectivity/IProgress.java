/*
 * Exposes a progress state as a maximum, a current value and display text.
 */
package com.fenvalix.common.connectivity;

public interface IProgress {
    int getMax();

    int getProgress();

    String getText();
}
