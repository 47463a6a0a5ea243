/*
 * Declares no members of its own. BBridge creates the shared instance in onInitialize.
 */
package com.pelvilio.bridge;

import com.pelvilio.base.bridge.AlertManager;

public class DefaultAlertManager implements AlertManager {
}
