package com.sun.jme.toolkit.jsr120.shared;

/**
 * Listener of the WMA server, kept by the WMA tool. The WMA server calls no method of it.
 */
public interface WmaServerListener {
}
