/*
 * Interface with no methods; ContactSyncTask holds an empty implementation of it.
 */
package com.evmevik.messenger.connectivity;

public interface SyncListener {
}
