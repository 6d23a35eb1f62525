/*
 * Contract for serializable objects that fill themselves from a LoadStream.
 */
package jp.telvifen.io;

import java.io.Serializable;

public abstract interface Loadable extends Serializable {

    public void load(LoadStream read) throws Exception;
}
