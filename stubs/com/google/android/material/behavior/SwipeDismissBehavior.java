// Compile-only stand-in for Material's SwipeDismissBehavior (alpha distances g, h, swipe direction e); [runtime-internals].
package com.google.android.material.behavior;

public class SwipeDismissBehavior {
    public float g;
    public float h;
    public int e;
}
