package com.dalvino.live2d.pro.adapter;

/**
 * Declares no members and no behaviour.
 */
final class Marker {
}
