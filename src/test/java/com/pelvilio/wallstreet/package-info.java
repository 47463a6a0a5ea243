/**
 * One Robolectric sandbox for every test here: the app's native library can be loaded by one
 * class loader only, so all tests share the same configuration (robolectric.properties gives
 * the shadows).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.pelvilio.wallstreet;

import org.robolectric.annotation.GraphicsMode;
