// Stands in for Material ViewUtils.RelativePadding: a view's start, top, end and bottom padding.
package app.layout;

public class InsetsState {
    public int start;
    public int top;
    public int end;
    public int bottom;

    public InsetsState(int start, int top, int end, int bottom) {
        this.start = start;
        this.top = top;
        this.end = end;
        this.bottom = bottom;
    }

    public InsetsState(InsetsState other) {
        this.start = other.start;
        this.top = other.top;
        this.end = other.end;
        this.bottom = other.bottom;
    }
}
