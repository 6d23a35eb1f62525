/*
 * Empty class with no fields or methods.
 */
package com.dalvino.live2d.pro.adapter;

final class Marker {
}
