package res.attrs;

/**
 * Attribute ids, in the order their values are read from a styled attribute set.
 */
public abstract class ThemeAttrs {
  /**
   * Order matters: an id's index here is the index its value is read at.
   */
  public static final int[] CardView = {
      16842948, 16842987, 16842993, 2130903512, 2130903513,
      2130903514, 2130903515, 2130903516, 2130903681, 2130903986,
      2130904045, 2130904063
  };
}
