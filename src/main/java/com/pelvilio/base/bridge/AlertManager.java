/*
 * Empty interface; Bridge.getAlertManager returns an implementation of it.
 */
package com.pelvilio.base.bridge;

public interface AlertManager {
}
