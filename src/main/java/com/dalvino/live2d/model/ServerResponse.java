package com.dalvino.live2d.model;

import java.util.HashMap;

/**
 * Answer of the action API to getuser, update and exchange, read by Gson: the user id, the
 * unlocked costumes (costume key to name) and the points, kept as text.
 */
public class ServerResponse {
    public String user;
    public HashMap<String, String> config;
    public String points;
}
