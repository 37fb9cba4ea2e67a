/*
 * Contract for a value source that is started and stopped, bounded by min and max, and observed by
 * listeners that get new values and a boolean hint flag.
 */
package com.fenvalix.inline.domain;

public interface ISensor {

    void update();

    double getValue();

    void setMin(double min);

    void setMax(double max);

    void start();

    void stop();

    void addListener(ISensorListener listener);

    void removeListener(ISensorListener listener);

    String[] requiresPermissions();

    public interface ISensorListener {

        void update(double value);

        void hintFlag(boolean status);

    }
}
