package bralalin.gifttracker;

import android.os.StrictMode;
import android.os.strictmode.SqliteObjectLeakedViolation;
import android.os.strictmode.Violation;

import java.util.ArrayList;
import java.util.List;

/** The database cursors that an action leaves open, as StrictMode reports them once collected. */
public class CursorLeaks {

    private static void collectGarbage() {
        for (int i = 0; i < 3; i++) {
            System.gc();
            System.runFinalization();
        }
    }

    public static String of(Runnable action) {
        // Earlier tests' garbage is finalized first, so that only the action's cursors count.
        collectGarbage();
        List<Violation> leaked = new ArrayList<>();
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .penaltyListener(Runnable::run, violation -> {
                    if (violation instanceof SqliteObjectLeakedViolation) {
                        leaked.add(violation);
                    }
                }).build());
        try {
            action.run();
            collectGarbage();
        } finally {
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }
        return leaked.toString();
    }
}
