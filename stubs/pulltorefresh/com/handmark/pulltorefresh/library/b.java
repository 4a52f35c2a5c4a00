/*
 * Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library, as the app
 * knows it under its ProGuard names). No published artifact has these names, so this small
 * replacement lives in stubs/ and is compiled with the app's own code.
 */
package com.handmark.pulltorefresh.library;

/**
 * Refresh listener (the library's OnRefreshListener.onRefresh()).
 */
public interface b {

    /** Called once when the user pulls the grid down past its top and releases. */
    void a();
}
