package com.quamevia.galbs2.utils;

/**
 * What a list's rows may call back on the screen that shows them; GuardianListActivity passes an
 * empty one to its GuardianAdapter.
 */
public interface AdapterCallback {
}
