/*
 * Prefixes ModelFactory checks with startsWith on a model type to choose a loader.
 */
package com.dalvino.live2d.version.model;

public interface ModelTypes {

    String battleGirlPrefix = "BattleGirl";
    String kamijigenPrefix = "Kamijigen";
    String asunaPrefix = "Asuna";
    String kairiseiPrefix = "KairiseiMA";

}
