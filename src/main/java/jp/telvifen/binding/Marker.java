package jp.telvifen.binding;

/**
 * Declares no fields or methods of its own.
 */
public class Marker {

}
