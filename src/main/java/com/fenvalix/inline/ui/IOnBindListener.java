/*
 * Single-method callback signalling a bind, with no arguments or result.
 */
package com.fenvalix.inline.ui;

public interface IOnBindListener {
    void onBind();
}
