package com.welralio.mictrigger;

import io.obswebsocket.community.client.model.KeyModifiers;

/**
 * Sends one key with its modifiers to OBS as a hotkey sequence; does nothing unless the client is
 * connected.
 */
public final class HotkeyTrigger implements Runnable
{
  public final KeyHotkeyManager owner;
  public final String keyName;
  public final boolean shift;
  public final boolean control;
  public final boolean alt;
  public final boolean command;

  public HotkeyTrigger(
      KeyHotkeyManager owner, String name,
      boolean s, boolean c, boolean a, boolean m
  ) {
    this.owner = owner;
    keyName = name;
    shift = s;
    control = c;
    alt = a;
    command = m;
  }

  @Override
  public final void run() {
    KeyHotkeyManager my = owner;
    String k = keyName;
    boolean s = shift;
    boolean c = control;
    boolean a = alt;
    boolean m = command;
    ObsController client = my.client;
    if (client != null && client.connected) {
      // Keys missing from obsKeyNames use the prefix rule, e.g. "A" becomes "OBS_KEY_A" and "F5"
      // becomes "OBS_KEY_F5".
      String obsAction = KeyHotkeyManager.obsKeyNames.get(k);
      if (obsAction == null) {
        obsAction = "OBS_KEY_" + k;
      }
      // Serialized with any other code that synchronizes on the same client object.
      synchronized (client) {
        client.remoteController.triggerHotkeyByKeySequence(
            obsAction,
            KeyModifiers.builder()
                .shift(s).control(c)
                .alt(a).command(m)
                .build(),
            new KeySequenceResponseConsumer(1)
        );
      }
    }
  }

}
