package com.miviria.hikingmap.datas;

/**
 * Codes of a workout condition: what the target measures (the same codes as the stored workout
 * condition type: 1 none, 2 time, 3 distance, 4 calories) and the unit a distance is in (the
 * user's distance unit: 1 km, 2 miles).
 */
public class Condition {

    public enum Type {
        NONE(1),
        TIME(2),
        DISTANCE(3),
        CALORIE(4);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * The type with this code, or null for an unknown code.
         */
        public static Type get(int value) {
            for (Type t : values()) {
                if (t.value == value) {
                    return t;
                }
            }
            return null;
        }
    }

    public enum UnitType {
        KM(1),
        MI(2);

        private final int value;

        UnitType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * The unit with this code, or null for an unknown code.
         */
        public static UnitType get(int value) {
            for (UnitType u : values()) {
                if (u.value == value) {
                    return u;
                }
            }
            return null;
        }
    }
}
