/*
 * Several squares reported together, for example one outline per barcode found.
 */
package io.anyline2.model;

import java.util.List;

public class ALSquareVector extends ALGeometry {

    public List<ALSquare> squares;

    public ALSquareVector(List<ALSquare> squares) {
        this.squares = squares;
    }
}
