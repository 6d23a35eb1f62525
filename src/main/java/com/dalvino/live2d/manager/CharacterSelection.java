/*
 * Holds the character, costume and background ids of one selection, plus a modified flag.
 */
package com.dalvino.live2d.manager;

public final class CharacterSelection {

	public int characterId = 0;
	public int costumeId = 0;
	public int backgroundId = 0;
	public boolean modified = false;
	
	@Override
	public final String toString(){
		return "chaId:" + characterId + ",cosId:" + costumeId + ",bgId:" + backgroundId;
	}
}
