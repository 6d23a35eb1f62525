/*
 * Per-character expression, position and scale, as SettingsStore saves them.
 */
package com.dalvino.live2d.manager;

public final class CharacterSettings {
    public int characterId;
    public int expressionId;
    public float posX;
    public float posY;
    public float scale;
}
