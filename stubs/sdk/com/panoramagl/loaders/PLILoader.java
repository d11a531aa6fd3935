/*
 * Stand-in for PanoramaGL's PLILoader (not the real library interface): something that loads a
 * panorama.
 */
package com.panoramagl.loaders;

public interface PLILoader {
}
