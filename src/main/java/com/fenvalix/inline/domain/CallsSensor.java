/*
 * Always reports 0, does no work on start or stop, declares itself asynchronous and asks for no
 * permissions.
 */
package com.fenvalix.inline.domain;

import android.content.Context;

public class CallsSensor extends AbstractSensor {    
    public CallsSensor(Context context) {
        super(context);
    }

    @Override
    public double pullValue() {
        return resolveValue();
    }

    private double resolveValue() {
    	return 0;
    }
    
	@Override
	public void doStart() {
	}

	@Override
	public void doStop() {
	}

	@Override
	public boolean isAsync() {
		return true;
	}

	@Override
	public String[] requiresPermissions() {
		// An empty array means nothing has to be granted before use.
		return new String[] {};
	}
}
