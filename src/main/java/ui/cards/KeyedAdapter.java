package ui.cards;

/** An adapter whose rows have item keys (FileAdapter). */
public interface KeyedAdapter {
}
