/*
 * Saved user data: a device identifier and a map from costume key to name.
 */
package com.dalvino.live2d.manager;

import java.util.HashMap;

public class UserConfig {
    public String deviceIdentifier;
    public HashMap<String, String> costumeNames;
}
