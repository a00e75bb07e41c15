/*
 * Callback contract through which room setup reports either its connection parameters or an error.
 */
package com.evmevik.messenger.callwebrtc;

public interface RoomEvents {
  void onRoomParamsReady(RoomConnectionInfo info);

  void onRoomError(String description);
}
