/*
 * Sends one key with modifiers to OBS as a hotkey by key sequence, through the KeyHotkeyManager's
 * ObsController. The key name is looked up in obsKeyNames and falls back to "OBS_KEY_" plus the
 * name. Nothing is sent unless the client exists and is connected.
 */
package com.welralio.mictrigger;

import io.obswebsocket.community.client.model.KeyModifiers;

public final class HotkeyTrigger implements Runnable
{
  public final KeyHotkeyManager owner;
  public final String keyName;
  public final boolean shift;
  public final boolean control;
  public final boolean alt;
  public final boolean command;

  public HotkeyTrigger(
      KeyHotkeyManager owner, String keyName,
      boolean shift, boolean control, boolean alt, boolean command
  ) {
    this.owner = owner;
    this.keyName = keyName;
    this.shift = shift;
    this.control = control;
    this.alt = alt;
    this.command = command;
  }

  @Override
  public final void run() {
    ObsController client = owner.client;
    if (client != null && client.connected) {
      String obsAction = KeyHotkeyManager.obsKeyNames.get(keyName);
      if (obsAction == null) {
        // Example: "A" becomes "OBS_KEY_A", while "ESC" is found in the map as "OBS_KEY_ESCAPE".
        obsAction = "OBS_KEY_" + keyName;
      }
      // The request is issued while holding the client's monitor, so other code that synchronizes
      // on the same client cannot interleave with it.
      synchronized (client) {
        client.remoteController.triggerHotkeyByKeySequence(
            obsAction,
            KeyModifiers.builder()
                .shift(shift).control(control)
                .alt(alt).command(command)
                .build(),
            new KeySequenceResponseConsumer(1)
        );
      }
    }
  }

}
