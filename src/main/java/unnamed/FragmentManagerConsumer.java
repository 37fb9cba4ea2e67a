/*
 * Consumer that feeds platform events into a FragmentManager. kind decides whether the value is
 * treated as a Configuration, an Integer, a multi-window change or a picture-in-picture change,
 * and the matching static FragmentManager method receives it.
 */
package unnamed;

import android.content.res.Configuration;

import androidx.core.app.MultiWindowModeChangedInfo;
import androidx.core.app.PictureInPictureModeChangedInfo;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentManager;

public final class FragmentManagerConsumer implements Consumer {

    @Override
    public final void accept(Object t) {
        // Negative kinds and kinds above 2 all fall to the picture-in-picture branch. A value of
        // any other type throws ClassCastException.
        switch (this.kind) {
            case 0:
                FragmentManager.e(manager, (Configuration) t);
                return;
            case 1:
                FragmentManager.a(manager, (Integer) t);
                return;
            case 2:
                FragmentManager.d(manager, (MultiWindowModeChangedInfo) t);
                return;
            default:
                FragmentManager.c(manager, (PictureInPictureModeChangedInfo) t);
        }
    }

    // Selects which handler accept() forwards to.
    public final int kind;
    public final FragmentManager manager;

    public FragmentManagerConsumer(FragmentManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }
}
