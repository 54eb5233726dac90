/*
 * Public constant int arrays grouped by name, plus several empty ones; the class is abstract and
 * has only static fields, so it is used without instances. Every non-empty array lists distinct
 * values in ascending order.
 */
package app.styles;

public abstract class Styleables {

    /**
     * Each empty array is its own object, so two of them are equal by content but not by ==.
     */
    public static final int[] emptyAttrs = {};

    public static final int[] colorBackgroundAttrs = {16842931};

    public static final int[] dialogPreferenceAttrs = {16843071};

    /**
     * An entry's index is its position, so ratingBarAttrs[0] is 2130903115; inserting a value
     * ahead of it would shift it and every later entry to a higher index.
     */
    public static final int[] ratingBarAttrs = {2130903115, 2130903122, 2130903275, 2130903589, 2130904098, 2130904250};

    public static final int[] emptyAttrs2 = {};

    public static final int[] compoundButtonAttrs = {16843033, 2130904062, 2130904233, 2130904234};

    public static final int[] linearLayoutAttrs = {16843074, 2130904227, 2130904228, 2130904229};

    /**
     * Seven entries in ascending order; an edit that keeps them sorted and unique keeps the
     * pattern every non-empty array here follows.
     */
    public static final int[] viewAttrs = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};

    public static final int[] appCompatTextViewAttrs = {};

    public static final int[] emptyAttrs4 = {};

    public static final int[] buttonAttrs = {2130903087};

    public static final int[] textAppearanceAttrs = {16843016, 2130903219, 2130903220, 2130903221};

    public static final int[] spinnerAttrs = {16843015, 2130903187, 2130903196, 2130903197};

    public static final int[] emptyAttrs5 = {};

    public static final int[] seekBarAttrs = {16843436, 16843437};

    public static final int[] switchAttrs = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};

    public static final int[] emptyAttrs6 = {};

    public static final int[] emptyAttrs7 = {};

    public static final int[] tabLayoutAttrs = {16843126, 16843465, 2130903920};

    public static final int[] toolbarAttrs = {2130903922, 2130903929};

    public static final int[] textViewAttrs = {16842930, 16843126, 16843131, 16843362, 2130903955};

    public static final int[] emptyAttrs8 = {};

    public static final int[] emptyAttrs9 = {};

    public static final int[] themeAttrs = {16842752, 16842970, 2130903924, 2130903927, 2130904207};

    public static final int[] widgetAttrs = {16842964, 2130903124, 2130903125};

    public static final int[] gridAttrs = {16842960, 16842994, 16842995};

}
