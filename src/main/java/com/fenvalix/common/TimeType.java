/*
 * Describes a length of time as a long plus the TimeUnit it is counted in, with getters for the
 * same length in five units. DefaultImpls supplies those getters by asking getUnit() to convert
 * getValue(), so an implementer only has to provide that pair.
 */
package com.fenvalix.common;

import java.util.concurrent.TimeUnit;

public abstract interface TimeType {
    public abstract long getValue();

    public abstract TimeUnit getUnit();

    public abstract long getDays();

    public abstract long getHours();

    public abstract long getMillis();

    public abstract long getMinutes();

    public abstract long getSeconds();

    // Default conversions of the value from its own unit
    public final static class DefaultImpls {
        /**
         * Truncates toward zero when the target unit is coarser and clamps at the long limits when
         * it is finer.
         */
        public static long getDays(com.fenvalix.common.TimeType $this) {
            return $this.getUnit().toDays($this.getValue());
        }

        public static long getHours(com.fenvalix.common.TimeType $this) {
            return $this.getUnit().toHours($this.getValue());
        }

        public static long getMillis(com.fenvalix.common.TimeType $this) {
            return $this.getUnit().toMillis($this.getValue());
        }

        public static long getMinutes(com.fenvalix.common.TimeType $this) {
            return $this.getUnit().toMinutes($this.getValue());
        }

        public static long getSeconds(com.fenvalix.common.TimeType $this) {
            return $this.getUnit().toSeconds($this.getValue());
        }
    }
}
