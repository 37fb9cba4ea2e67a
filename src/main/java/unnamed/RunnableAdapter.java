package unnamed;

import com.fenvalix.inline.domain.UseSensor;

/**
 * Runnable carrying a target and a kind. The only kind it acts on is 11, which refreshes a
 * UseSensor.
 */
public final class RunnableAdapter implements Runnable {
    public final int kind;
    public final Object target;

    public RunnableAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Any kind other than 11 matches no case, so run returns without doing anything.
        switch (kind) {
            case 11:
                UseSensor.refresh((UseSensor) target);
                return;
        }
    }
}
