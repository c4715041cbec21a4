// Stand-in for the DiscreteScrollView library: the two directions a DiscreteScrollView can scroll in.
package com.yarolegovich.discretescrollview;

public enum Orientation {
    HORIZONTAL, VERTICAL
}
