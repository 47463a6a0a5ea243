/*
 * Declares a constructor taking two int values and holds no fields.
 */
package com.pelvilio.base.structs;

public class IntPair {
    public IntPair(int first, int second) {
    }
}
