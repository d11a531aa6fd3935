/*
 * Stand-in for PanoramaGL's PLITransition (not the real library interface): how a new panorama
 * replaces the old one.
 */
package com.panoramagl.transitions;

public interface PLITransition {
}
