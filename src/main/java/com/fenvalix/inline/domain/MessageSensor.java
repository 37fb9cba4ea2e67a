/*
 * Always reports 0: resolveValue returns a constant, start and stop do nothing, and no permissions
 * are requested.
 */
package com.fenvalix.inline.domain;

import android.content.Context;

public class MessageSensor extends AbstractSensor {

    public MessageSensor(Context context) {
        super(context);
    }

    @Override
    public double pullValue() {
        return resolveValue();
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    private double resolveValue() {
        return 0;
    }


    @Override
    public String[] requiresPermissions() {
        // Returns an empty array rather than null.
        return new String[]{};
    }

    @Override
    public void doStart() {

    }

    @Override
    public void doStop() {

    }
}
