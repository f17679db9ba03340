/*
 * A shape in image coordinates that the core reports as visual feedback: a point, a rectangle, a
 * four-cornered square, or a list of squares or contour rectangles.
 */
package io.anyline2.model;

public abstract class ALGeometry {
}
